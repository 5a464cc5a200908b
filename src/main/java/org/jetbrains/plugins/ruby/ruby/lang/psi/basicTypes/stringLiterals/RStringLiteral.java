/*
 * Declares a Ruby literal whose contents can be read as a list of PSI elements, with separate
 * beginning and ending elements and a list of expression substitutions.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;

public interface RStringLiteral extends RLiteral
{
    public boolean hasExpressionSubstitutions();

    public List<RExpressionSubstitution> getExpressionSubstitutions();

    public List<PsiElement> getPsiContent();

    public PsiElement getStringBeginning();

    public PsiElement getStringEnding();
}
