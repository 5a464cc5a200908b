/*
 * Supplies the "var" postfix template: the text assigns EXPR_VARIABLE to IDENTIFIER_VARIABLE and
 * ends at END_VARIABLE, and in the built assignment the value side marks where the expression
 * goes. The topmost expression is selected.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;

/**
 * Postfix key "var": the expression is assigned to a new variable whose name is typed first.
 */
class RubyVariablePostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RAssignmentExpression> {
  RubyVariablePostfixTemplate() {
    super("var", "name = expr", RubyPostfixUtil.selectorTopmost());
  }

  @Override
  @NotNull
  public String getTemplateString(@NotNull PsiElement element) {
    return IDENTIFIER_VARIABLE + " = " + EXPR_VARIABLE + END_VARIABLE;
  }

  @Override
  @NotNull
  public RPsiElement getPlaceholderExpression(@NotNull RAssignmentExpression newExprTemplate) {
    // The template text always has a right side after "=", so the assert checks that the parsed
    // assignment kept that value.
    RPsiElement value = newExprTemplate.getValue();
    assert value != null;
    return value;
  }
}
