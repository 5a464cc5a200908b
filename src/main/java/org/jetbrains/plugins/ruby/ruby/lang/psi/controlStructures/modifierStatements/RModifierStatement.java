/*
 * Conditional statement that exposes its command and its modifier keyword as separate elements,
 * with no nullability contract on either.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;

public interface RModifierStatement extends RConditionalStatement {

    RPsiElement getCommand();

    PsiElement getModifierKeyword();
}
