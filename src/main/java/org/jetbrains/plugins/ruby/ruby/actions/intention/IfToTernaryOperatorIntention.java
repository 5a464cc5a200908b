/*
 * Rewrites a Ruby if/else whose then and else branches each hold exactly one statement into a
 * ternary expression. isAvailable and invoke both take the nearest RIfStatement enclosing the
 * caret, and isAvailable also rejects elsif chains and then branches that already contain a
 * ternary. invoke assembles the ternary text from the condition and both branch statements, adding
 * parentheses where a piece would parse differently. It then parses that text both bare and
 * wrapped in parentheses, keeps whichever form the if statement's position needs, and swaps it in.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyReplaceExpressionUtil;

public class IfToTernaryOperatorIntention extends AbstractRubyIntention {
  private static final com.intellij.openapi.diagnostic.Logger LOG = Logger.getInstance(IfToTernaryOperatorIntention.class);

  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.if.to.ternary");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.if.to.ternary");
  }

  public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
    if (!super.isAvailable(project, editor, file)) {
      return false;
    }

    final PsiElement atCaret = file.findElementAt(editor.getCaretModel().getOffset());
    final RIfStatement ifStatement = PsiTreeUtil.getParentOfType(atCaret, RIfStatement.class);
    if (ifStatement == null) {
      return false;
    }

    final RElseBlock elseBlock = ifStatement.getElseBlock();
    final RCompoundStatement ifBlock = ifStatement.getThenBlock();

    // A ternary branch holds a single expression, so each branch must contain exactly one
    // statement.
    return elseBlock != null && elseBlock.getBody().getStatements().size() == 1
			&& ifBlock != null && ifBlock.getStatements().size() == 1
			&&
			//Don't support nested ternary operators
			PsiTreeUtil.findChildOfType(ifBlock, RTernaryExpression.class) == null &&
			ifStatement.getElsifBlocks().size() == 0;
  }

  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
    final PsiElement atCaret = file.findElementAt(editor.getCaretModel().getOffset());
    final RIfStatement ifStatement = PsiTreeUtil.getParentOfType(atCaret, RIfStatement.class);
    if (ifStatement == null) {
      return;
    }

    final RCondition condition = ifStatement.getCondition();
    final RCompoundStatement ifBlock = ifStatement.getThenBlock();
    final RElseBlock elseBlock = ifStatement.getElseBlock();

    // If any of the three parts is missing, invoke returns without changing the file.
    if (condition == null || ifBlock == null || elseBlock == null) {
      return;
    }

    String conditionText = condition.getText();
    // A condition containing a space is wrapped unless it is already one grouped expression, so a
    // == b becomes (a == b) while done? or (a == b) stay unchanged.
    if (conditionText.contains(" ") && !(condition.getChildren().length == 1 && condition.getFirstChild() instanceof RGroupedExpression)) {
      conditionText = "(" + conditionText + ")";
    }
    RPsiElement statement = ifBlock.getStatements().get(0);
    // A modifier statement such as x if y is wrapped so its trailing modifier stays bound to that
    // branch.
    String statementText = statement instanceof RModifierStatement ? "(" + statement.getText() + ")" : statement.getText();
    RCompoundStatement elseBody = elseBlock.getBody();
    // The whole else body text is used, which here is its single statement.
    String elseBodyText = elseBody.getStatements().get(0) instanceof RModifierStatement ? "(" + elseBody.getText() + ")" : elseBody.getText();

    // Length is the three parts plus "?:" plus 4 for the spaces around ? and :; for parts of 10,
    // 20 and 30 chars that is 66, so with a right margin of 80 the ternary stays on one line.
    final int textLength = conditionText.length() + statementText.length() + elseBodyText.length() + "?:".length() + 4;
    boolean multiLine = textLength >= editor.getSettings().getRightMargin(project);
    final char separator = multiLine ? '\n' : ' ';

    final String replacement =
      conditionText +
      " ?" + separator +
      statementText +
      " :" + separator +
      elseBodyText;

    // Both forms are parsed up front; the wrapped one is used only when the replacement context
    // requires parentheses.
    final RPsiElement replacementWrapped = RubyElementFactory.createElementFromText(file, "(" + replacement + ")\n");
    RPsiElement replacementPsi = RubyElementFactory.createElementFromText(file, replacement + "\n");

    // A non-ternary parse is only logged; the replacement still goes ahead.
    if (!(replacementPsi instanceof RTernaryExpression)) {
      LOG.error("expected ternary expression, text: " + replacement);
    }

    replacementPsi = RubyReplaceExpressionUtil.isNeedParenthesis(ifStatement, replacementPsi) ? replacementWrapped : replacementPsi;

    ifStatement.replace(replacementPsi);
    CodeEditUtil.markToReformat(replacementPsi.getNode(), true);
  }

  /**
   * Returning true makes the platform run invoke inside a write action, which the PSI replacement
   * requires.
   */
  public boolean startInWriteAction() {
    return true;
  }
}
