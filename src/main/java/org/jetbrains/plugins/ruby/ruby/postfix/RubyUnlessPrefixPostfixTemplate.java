/*
 * Postfix template "unless": the chosen expression, picked among all expressions at the caret,
 * becomes the condition of an unless statement whose body line holds an identifier placeholder
 * indented one level under the element.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * Postfix key "unless": the expression becomes the condition of a unless statement, with the caret in
 * its body.
 */
class RubyUnlessPrefixPostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RUnlessStatement> {
  RubyUnlessPrefixPostfixTemplate() {
    super("unless", "unless expr ..", RubyPostfixUtil.selectorAllExpressionsWithCurrentOffset());
  }

  @Override
  @NotNull
  public String getTemplateString(@NotNull PsiElement element) {
    // The body line uses computeIndent, so it sits one INDENT deeper than the element's line.
    return "unless " + EXPR_VARIABLE + "\n" +
           computeIndent(element) +
           IDENTIFIER_VARIABLE +
           END_VARIABLE +
           "\nend";
  }

  @Override
  @NotNull
  public RPsiElement getPlaceholderExpression(@NotNull RUnlessStatement newExprTemplate) {
    // Null when the condition is null or has no direct RIdentifier child.
    return PsiTreeUtil.getChildOfType(newExprTemplate.getCondition(), RIdentifier.class);
  }
}
