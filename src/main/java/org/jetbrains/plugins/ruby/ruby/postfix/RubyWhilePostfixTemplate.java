/*
 * Supplies the "while" postfix template, choosing among all expressions around the current offset.
 * The text puts EXPR_VARIABLE after "while", then a line with computeIndent's indentation holding
 * IDENTIFIER_VARIABLE and END_VARIABLE, then "end". The placeholder is looked up inside the built
 * statement's condition.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * Postfix key "while": the expression becomes the condition of a while statement, with the caret in
 * its body.
 */
class RubyWhilePostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RWhileStatement> {
  RubyWhilePostfixTemplate() {
    super("while", "while expr ..", RubyPostfixUtil.selectorAllExpressionsWithCurrentOffset());
  }

  @Override
  @NotNull
  public String getTemplateString(@NotNull PsiElement element) {
    // The body line gets the indentation that computeIndent derives from the element, so the loop
    // body lines up with the surrounding code.
    return "while " + EXPR_VARIABLE + "\n" +
           computeIndent(element) +
           IDENTIFIER_VARIABLE +
           END_VARIABLE +
           "\nend";
  }

  @Override
  @NotNull
  public RPsiElement getPlaceholderExpression(@NotNull RWhileStatement newExprTemplate) {
    // The placeholder is the first RIdentifier found directly under the condition, where
    // EXPR_VARIABLE stood in the template text.
    return PsiTreeUtil.getChildOfType(newExprTemplate.getCondition(), RIdentifier.class);
  }
}
