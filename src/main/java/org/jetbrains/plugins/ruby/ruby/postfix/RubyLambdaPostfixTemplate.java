/*
 * Postfix template "lambda" that puts the selected expression in the body of a stabby lambda with
 * an editable parameter list.
 */
package org.jetbrains.plugins.ruby.ruby.postfix;

import com.intellij.codeInsight.daemon.impl.quickfix.EmptyExpression;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;

class RubyLambdaPostfixTemplate extends RubyExpressionStringBasedPostfixTemplate<RLambda> {
  private static final String PARAMS  = "params";
  private static final String PARAMS_VARIABLE = "$" + PARAMS + "$";

  RubyLambdaPostfixTemplate() {
    super("lambda", "-> (params) { expr } ", RubyPostfixUtil.selectorAllExpressionsWithCurrentOffset());
  }

  @Override
  @NotNull
  public String getTemplateString(@NotNull PsiElement element) {
    // After the base class removes $END$ and unwraps names, this parses as " -> (params) { expr
    // }", so params and expr become a real parameter and body.
    return END_VARIABLE + " -> (" + PARAMS_VARIABLE + ") { " + EXPR_VARIABLE + " }";
  }

  @Override
  public void setVariables(@NotNull Template template, @NotNull PsiElement element) {
    // params starts empty and is always stopped at, so the user can type the parameters.
    final Expression expression = new EmptyExpression();
    template.addVariable(PARAMS, expression, expression, true);
  }

  @Override
  @NotNull
  public RPsiElement getPlaceholderExpression(@NotNull RLambda newExprTemplate) {
    // The body's compound statement is where the selected expression goes.
    return newExprTemplate.getBody().getCompoundStatement();
  }

}
