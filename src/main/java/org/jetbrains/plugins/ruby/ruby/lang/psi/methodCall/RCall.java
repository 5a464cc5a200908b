/*
 * PSI contract for a method call that is also an expression, a structure element and a named
 * element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

public interface RCall extends RPossibleCall, RPsiStructureElement, RExpression, PsiNamedElement, RubySuppressionHolder {

    /**
     * Narrows the inherited command element to non-null.
     */
    @NotNull
    @Override
    public PsiElement getPsiCommand();

    @NotNull
    @Override
    String getCommand();

    /**
     * The argument list is never null, though it may hold no expressions.
     */
    @NotNull
    RListOfExpressions getCallArguments();
}
