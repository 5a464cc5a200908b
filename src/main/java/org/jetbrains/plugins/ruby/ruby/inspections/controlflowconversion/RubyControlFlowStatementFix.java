/*
 * Works on the statement's text: it finds the keyword just before the condition, puts the opposite
 * keyword in its place, negates the condition through RubyRefactoringUtil and replaces the
 * statement with one parsed from the new text. Offsets are taken relative to the statement's
 * start, so the body and spacing are kept as written. If the statement is invalid, has no
 * condition or has no known keyword, the fix does nothing.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.controlflowconversion;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;

/**
 * Turns if into unless and while into until (and back), negating the condition: "if !x" becomes
 * "unless x".
 */
class RubyControlFlowStatementFix extends RubyFix {
  /**
   * Each keyword maps to its opposite and back; any other word before the condition makes the fix
   * a no-op.
   */
  private static final Map<String, String> OPPOSITE_KEYWORDS = Map.of("if", "unless", "unless", "if", "while", "until", "until", "while");

  @NotNull
  private final RConditionalStatement myStatement;

  RubyControlFlowStatementFix(@NotNull RConditionalStatement statement) {
    myStatement = statement;
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return RBundle.message("inspection.controlflowconversion");
  }

  @Override
  protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
    // The statement may have changed or gone since the fix was offered.
    if (!myStatement.isValid()) return;
    RCondition condition = myStatement.getCondition();
    if (condition == null) return;
    String text = myStatement.getText();
    int statementStart = myStatement.getTextRange().getStartOffset();
    // Offsets into text: the condition's document offsets minus the statement's start.
    int conditionStart = condition.getTextRange().getStartOffset() - statementStart;
    int conditionEnd = condition.getTextRange().getEndOffset() - statementStart;

    // The keyword is the word just before the condition: first in a block statement, after the
    // body in a modifier statement.
    int keywordEnd = conditionStart;
    while (keywordEnd > 0 && Character.isWhitespace(text.charAt(keywordEnd - 1))) keywordEnd--;
    // For "puts x if !y" the condition starts at 10; skipping the space gives a keyword end of 9,
    // and skipping letters gives a start of 7, so the keyword is "if".
    int keywordStart = keywordEnd;
    while (keywordStart > 0 && Character.isLetter(text.charAt(keywordStart - 1))) keywordStart--;
    String opposite = OPPOSITE_KEYWORDS.get(text.substring(keywordStart, keywordEnd));
    if (opposite == null) return;

    PsiElement[] children = condition.getChildren();
    // A condition with exactly one child is unwrapped so the expression itself is negated;
    // otherwise the whole condition node is.
    PsiElement conditionExpression = children.length == 1 ? children[0] : condition;
    String negated = RubyRefactoringUtil.negateExpression(conditionExpression).getText();

    // The text between keyword and condition is kept; the example above becomes "puts x unless y".
    String newText = text.substring(0, keywordStart) + opposite + text.substring(keywordEnd, conditionStart) + negated + text.substring(conditionEnd);
    // An IncorrectOperationException from parsing or replacing goes up to RubyFix.applyFix, which
    // logs it.
    myStatement.replace(RubyElementFactory.createElementFromText(myStatement, newText));
  }
}
