/*
 * Postfix template "ifm" that turns the selected expression into the condition of a modifier if,
 * leaving an identifier slot with the end position right after it.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;

class RubyIfModPostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RIfModStatement> {

  RubyIfModPostfixTemplate() {
    super("ifm", "something if expr", RubyPostfixUtil.selectorAllExpressionsWithCurrentOffset());
  }

  @Override
  @NotNull
  public String getTemplateString(@NotNull PsiElement element) {
    return IDENTIFIER_VARIABLE + END_VARIABLE + " if " + EXPR_VARIABLE;
  }

  @Override
  @NotNull
  public RPsiElement getPlaceholderExpression(@NotNull RIfModStatement newExprTemplate) {
    return newExprTemplate.getCondition();
  }

}
