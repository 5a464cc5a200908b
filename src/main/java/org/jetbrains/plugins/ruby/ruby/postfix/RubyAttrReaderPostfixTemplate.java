/*
 * Postfix template "ar" that takes a selected symbol expression and writes it as an attr_reader
 * declaration, with the caret placed after it.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

class RubyAttrReaderPostfixTemplate extends RubyStringBasedPostfixTemplate {
  RubyAttrReaderPostfixTemplate() {
    super("ar",
          "attr_reader :symbol",
          RubyPostfixUtil.selectorSymbol());
  }

  @NotNull
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    return "attr_reader $expr$$END$";
  }
}
