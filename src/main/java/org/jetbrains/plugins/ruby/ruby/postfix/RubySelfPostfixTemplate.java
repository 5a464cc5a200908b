/*
 * Postfix template "self" on a selected identifier: puts an explicit self receiver in front of it.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Postfix key "self": calls the name on self explicitly.
 */
class RubySelfPostfixTemplate extends RubyStringBasedPostfixTemplate {
  RubySelfPostfixTemplate() {
    super("self", "self.name", RubyPostfixUtil.selectorIdentifier());
  }

  @Override
  @NotNull
  public String getTemplateString(@NotNull PsiElement element) {
    // No indentation is computed here, because the result stays on the element's own line.
    return "self." + RubyExpressionStringBasedPostfixTemplate.EXPR_VARIABLE + RubyExpressionStringBasedPostfixTemplate.END_VARIABLE;
  }
}
