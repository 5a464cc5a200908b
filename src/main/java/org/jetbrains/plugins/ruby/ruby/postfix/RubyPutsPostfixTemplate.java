/*
 * Wraps the outermost expression at the caret in a puts call, leaving the caret after it. The
 * placeholder is the argument list of the call parsed from the template, and the assertion fails
 * if that call has no arguments.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

class RubyPutsPostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RCall> {
    RubyPutsPostfixTemplate() {
        super("puts", "puts expr", RubyPostfixUtil.selectorTopmost());
    }

    @NotNull
    @Override
    public String getTemplateString(@NotNull PsiElement element) {
        return "puts $expr$$END$";
    }

    @Override
    @NotNull
    public RPsiElement getPlaceholderExpression(@NotNull RCall newExprTemplate) {

        RListOfExpressions callArguments = newExprTemplate.getCallArguments();

        assert callArguments != null;
        return callArguments;
    }
}
