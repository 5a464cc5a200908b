/*
 * Postfix template "case" that turns the expression at the caret into the subject of a case block,
 * leaving the caret on an indented blank line inside it.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

class RubyCasePostfixTemplate extends RubyStringBasedPostfixTemplate {

  RubyCasePostfixTemplate() {
    super("case",
          "case expr ..",
          RubyPostfixUtil.selectorAllExpressionsWithCurrentOffset());
  }

  @NotNull
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    return "case $expr$\n" +
           computeIndent(element) + "$END$\n" +
           "end";
  }

}
