/*
 * Postfix template "aw" that takes a selected symbol expression and writes it as an attr_writer
 * declaration, with the caret placed after it.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

class RubyAttrWriterPostfixTemplate extends RubyStringBasedPostfixTemplate {
  RubyAttrWriterPostfixTemplate() {
    super("aw",
          "attr_writer :symbol",
          RubyPostfixUtil.selectorSymbol());
  }

  @NotNull
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    return "attr_writer $expr$$END$";
  }
}
