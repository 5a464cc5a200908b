/*
 * Offers to rewrite the ternary expression around the caret as a multi-line `if`/`else`/`end`.
 * `isAvailable` requires both branches, and `invoke` also requires a condition before building the
 * new text. `invoke` copies the source text of the condition and both branches, adds parentheses
 * when the expression sits inside a call and is not already grouped, then parses and substitutes
 * the result.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class TernaryOperatorToIfIntention extends AbstractRubyIntention {
  /**
   * Reports parse results that are neither an if statement nor a grouped expression.
   */
  private static final Logger LOG = Logger.getInstance(TernaryOperatorToIfIntention.class);

  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.ternary.to.if");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.ternary.to.if");
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!super.isAvailable(project, editor, file)) return false;
    RTernaryExpression ternaryOperator = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), RTernaryExpression.class);
    if (ternaryOperator == null) {
      return false;
    }
    RPsiElement elseBlockList = ternaryOperator.getFalseCommand();
    RPsiElement thenBlockList = ternaryOperator.getTrueCommand();
    // A ternary missing either branch is not offered, since the generated `if` needs both parts.
    return elseBlockList != null && thenBlockList != null;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    RTernaryExpression ternaryOperator = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), RTernaryExpression.class);
    if (ternaryOperator == null) return;
    RCondition condition = ternaryOperator.getCondition();
    RPsiElement thenBlockList = ternaryOperator.getTrueCommand();
    RPsiElement elseBlockList = ternaryOperator.getFalseCommand();
    // The caret element may differ from the one checked in `isAvailable`, so every part is checked
    // again and a missing one leaves the code unchanged.
    if (condition == null || thenBlockList == null || elseBlockList == null) {
      return ;
    }
    String conditionText = condition.getText();
    String thenBlockText = thenBlockList.getText();
    String elseBlockText = elseBlockList.getText();
    // inside a call argument the generated if must be wrapped in parentheses
    boolean needParentheses = PsiTreeUtil.getParentOfType(ternaryOperator.getParent(), RCall.class) != null &&
           !(ternaryOperator.getParent() instanceof RGroupedExpression);
    StringBuilder builder = new StringBuilder();
    // For example, `a ? b : c` produces the text `if a`, `b else`, `c`, ` end` on separate lines,
    // wrapped as `(if … end)` when parentheses are needed.
    builder.append(needParentheses ? "(if " : "if ")
      .append(conditionText).append(" \n")
      .append(thenBlockText).append(" else\n")
      .append(elseBlockText).append("\n" + " end");
      // Closes the parenthesis opened with `(if`, so the text stays balanced only when both parts
      // follow the same flag.
      if (needParentheses) {
        builder.append(")");
      }
      String text = builder.toString();
    final RPsiElement el = RubyElementFactory.createExpressionFromText(file, text);
    // A mismatch is only logged; the parsed element still replaces the ternary on the next line.
    if (!(el instanceof RIfStatement) && !(el instanceof RGroupedExpression)) {
      LOG.error("expected ternary expression, text: " + text);
    }
    ternaryOperator.replace(el);
  }

  public boolean startInWriteAction() {
    return true;
  }
}
