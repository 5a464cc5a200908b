/*
 * Postfix template "loop" that wraps the topmost selected expression in a loop do ... end block,
 * reusing the variable constants of the expression-based templates.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

class RubyLoopPostfixTemplate extends RubyStringBasedPostfixTemplate {

  RubyLoopPostfixTemplate() {
    super("loop", "loop expr ..", RubyPostfixUtil.selectorTopmost());
  }

  @NotNull
  public String getTemplateString(@NotNull PsiElement element) {
    return "loop do\n" +
           computeIndent(element) +
           RubyExpressionStringBasedPostfixTemplate.EXPR_VARIABLE +
           RubyExpressionStringBasedPostfixTemplate.END_VARIABLE +
           "\nend";
  }


}
