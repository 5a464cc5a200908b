package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Postfix key "sym": turns a name into the symbol of that name.
 */
class RubySymbolPostfixTemplate extends RubyStringBasedPostfixTemplate {
  RubySymbolPostfixTemplate() {
    super("sym", ":name", RubyPostfixUtil.selectorIdentifier());
  }

  @Override
  @NotNull
  public String getTemplateString(@NotNull PsiElement element) {
    // The selected name becomes the symbol's text, so foo gives :foo, with the caret ending after
    // it.
    return ":" + RubyExpressionStringBasedPostfixTemplate.EXPR_VARIABLE + RubyExpressionStringBasedPostfixTemplate.END_VARIABLE;
  }
}
