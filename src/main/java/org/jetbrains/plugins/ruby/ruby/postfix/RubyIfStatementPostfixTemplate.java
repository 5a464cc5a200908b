/*
 * Postfix template "if" that makes the selected expression the condition of a multi-line if block,
 * with an identifier slot and the end position on the indented body line.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

class RubyIfStatementPostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RIfStatement> {

  RubyIfStatementPostfixTemplate() {
    super("if", "if expr ..", RubyPostfixUtil.selectorAllExpressionsWithCurrentOffset());
  }

  @Override
  @NotNull
  public String getTemplateString(@NotNull PsiElement element) {
    return "if " + EXPR_VARIABLE + "\n" +
           computeIndent(element) +
           IDENTIFIER_VARIABLE +
           END_VARIABLE +
           "\nend";
  }

  @Override
  @NotNull
  public RPsiElement getPlaceholderExpression(@NotNull RIfStatement newExprTemplate) {
    return PsiTreeUtil.getChildOfType(newExprTemplate.getCondition(), RIdentifier.class);
  }
}
