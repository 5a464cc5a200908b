package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;

/**
 * Wraps the selected expression in parentheses; any enclosing expression at the caret can be
 * chosen, not just the outermost.
 */
class RubyParenthesizedPostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RGroupedExpression> {
    RubyParenthesizedPostfixTemplate() {
        super("par", "(expr)", RubyPostfixUtil.selectorAllExpressionsWithCurrentOffset());
    }

    @NotNull
    @Override
    public String getTemplateString(@NotNull PsiElement element) {
        return "($expr$)$END$";
    }

    @Override
    @NotNull
    public RPsiElement getPlaceholderExpression(@NotNull RGroupedExpression newExprTemplate) {
        // The parsed template is expected to be a grouped expression around a compound statement;
        // its first statement is where the selected expression goes, so any other shape fails
        // this cast.
        return ((RCompoundStatement)newExprTemplate.getExpression()).getStatements().get(0);
    }
}
