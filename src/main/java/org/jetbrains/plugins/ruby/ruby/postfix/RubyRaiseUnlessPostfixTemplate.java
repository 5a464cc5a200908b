/*
 * Turns a chosen enclosing expression into the condition of a raise ... unless modifier statement,
 * leaving an identifier variable to fill in after raise. Unlike puts and return, this template
 * lets any expression in the chain at the caret be chosen. The placeholder is the condition of the
 * parsed unless statement, and a missing condition fails the assertion.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;

class RubyRaiseUnlessPostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RUnlessModStatement> {
    RubyRaiseUnlessPostfixTemplate() {
        super("ru", "raise .. unless expression", RubyPostfixUtil.selectorAllExpressionsWithCurrentOffset());
    }

    @NotNull
    @Override
    public String getTemplateString(@NotNull PsiElement element) {
        return "raise $identifier$$END$ unless $expr$";
    }

    @Override
    @NotNull
    public RPsiElement getPlaceholderExpression(@NotNull RUnlessModStatement newExprTemplate) {

        RCondition condition = newExprTemplate.getCondition();

        assert condition != null;
        return condition;
    }
}
