/*
 * Prefixes the outermost expression at the caret with return and leaves the caret after it. The
 * placeholder is the return list of the parsed return statement, and the assertion fails if that
 * statement has none.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

class RubyReturnPostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RReturnStatement> {
    RubyReturnPostfixTemplate() {
        super("r", "return expr", RubyPostfixUtil.selectorTopmost());
    }

    @NotNull
    @Override
    public String getTemplateString(@NotNull PsiElement element) {
        return "return $expr$$END$";
    }

    @Override
    @NotNull
    public RPsiElement getPlaceholderExpression(@NotNull RReturnStatement newExprTemplate) {

        RListOfExpressions returnList = newExprTemplate.getReturnList();

        assert returnList != null;
        return returnList;
    }
}
