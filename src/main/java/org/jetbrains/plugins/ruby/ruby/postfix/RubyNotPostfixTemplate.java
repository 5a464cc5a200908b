/*
 * Postfix template that negates the selected expression with a leading !, under the name "not" or
 * a given alias.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;

class RubyNotPostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RUnaryExpression> {
  private static final String EXAMPLE = "!expr";

  RubyNotPostfixTemplate() {
    super("not", EXAMPLE, RubyPostfixUtil.selectorAllExpressionsWithCurrentOffset());
  }

  RubyNotPostfixTemplate(@NotNull String alias) {
    // The alias doubles as the template key, and no provider is passed.
    super(alias, alias, EXAMPLE, RubyPostfixUtil.selectorAllExpressionsWithCurrentOffset(), null);
  }

  @Override
  @NotNull
  public String getTemplateString(@NotNull PsiElement element) {
    return "!" + EXPR_VARIABLE + END_VARIABLE;
  }

  @Override
  @NotNull
  public RPsiElement getPlaceholderExpression(@NotNull RUnaryExpression newExprTemplate) {
    return newExprTemplate.getElement();
  }
}
