/*
 * Postfix template "to_bool" that puts a double negation in front of the expression at the caret,
 * converting it to a boolean. It also names the placeholder node inside the parsed unary
 * expression for the base class.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;

class RubyDoubleBangPostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RUnaryExpression> {
  RubyDoubleBangPostfixTemplate() {
    super("to_bool",
          "!!expr",
          RubyPostfixUtil.selectorAllExpressionsWithCurrentOffset());
  }

  @NotNull
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    // With the selection x, this produces !!x and places the caret after it.
    return "!!$expr$$END$";
  }

  @NotNull
  @Override
  public RPsiElement getPlaceholderExpression(@NotNull RUnaryExpression newExprTemplate) {
    // Returns the operand of the parsed unary expression as the placeholder node.
    return newExprTemplate.getElement();
  }
}
