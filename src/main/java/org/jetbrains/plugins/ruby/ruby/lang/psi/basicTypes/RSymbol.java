/*
 * Declares a Ruby expression that owns a name identifier and exposes a non-null string value and a
 * non-null content element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public interface RSymbol extends PsiNameIdentifierOwner, RExpression
{
    @NotNull
    String getValue();

    @NotNull
    PsiElement getContent();
}
