/*
 * Postfix template "aa" that takes a selected symbol expression and writes it as an attr_accessor
 * declaration, with the caret placed right after it.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

class RubyAttrAccessorPostfixTemplate extends RubyStringBasedPostfixTemplate {
  RubyAttrAccessorPostfixTemplate() {
    super("aa",
          "attr_accessor :symbol",
          RubyPostfixUtil.selectorSymbol());
  }

  @NotNull
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    // $expr$ is replaced by the selected expression, and $END$ marks where the caret ends up.
    return "attr_accessor $expr$$END$";
  }
}
