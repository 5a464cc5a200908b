/*
 * Postfix template "def" that wraps the topmost expression as the body of a new method, placing
 * the caret where the method name goes.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

class RubyDefStatementPostfixTemplate extends RubyStringBasedPostfixTemplate {
  RubyDefStatementPostfixTemplate() {
    super("def",
          "def name .. expr",
          RubyPostfixUtil.selectorTopmost());
  }

  @NotNull
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    return "def $END$\n" +
           computeIndent(element) + "$expr$\n" +
           "end";
  }
}
