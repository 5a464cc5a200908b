/*
 * Decides whether an if/elsif chain compares one local variable or parameter against values in
 * each condition, so that it could be written as a case statement. getSwitchExpression picks a
 * candidate from the if condition through determinePossibleSwitchExpressions. It then checks each
 * elsif condition with canBeMadeIntoCase, which matches operands against the candidate by their
 * source text. It returns the candidate when the conditions fit and null otherwise, and the class
 * keeps no state.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.ifcanbecase;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyCaseUtil {

  /**
   * Only elsif blocks count toward minimumBranches, not the if branch itself: with minimumBranches
   * 3, an if with two elsifs returns null at once.
   */
  @Nullable
  public static RPsiElement getSwitchExpression(RIfStatement statement, int minimumBranches) {
    final List<RElsifBlock> elsifBlocks = statement.getElsifBlocks();
    final int elsifBlocksSize = elsifBlocks.size();
    if (elsifBlocksSize < minimumBranches) return null;

    final RCondition condition = statement.getCondition();
    final RPsiElement possibleSwitchExpression = determinePossibleSwitchExpressions(condition);

    if (possibleSwitchExpression == null) return null;
    // Stays true unless some elsif condition breaks the pattern; an elsif whose condition's first
    // child is not an RPsiElement is skipped and leaves it true.
    boolean flag = true;
    for (RElsifBlock block : statement.getElsifBlocks()) {
      final RCondition blockCondition = block.getCondition();
      if (blockCondition == null) {
        flag = false;
        break;
      }
      final PsiElement firstChild = blockCondition.getFirstChild();
      if (firstChild instanceof RPsiElement) {
        if (!canBeMadeIntoCase((RPsiElement)firstChild, possibleSwitchExpression)) {
          flag = false;
          break;
        }
      }
    }
    return flag ? possibleSwitchExpression : null;
  }

  /**
   * Accepts == or === comparisons where either operand has the same text as the candidate, and ||
   * chains whose every side is such a comparison; for candidate x, `x == 2 || 3 == x` passes,
   * while `x > 2` or `x == 2 && y` fails.
   */
  private static boolean canBeMadeIntoCase(@NotNull RPsiElement element, @NotNull RPsiElement expression) {
    if (!(element instanceof RBinaryExpression)) {
      return false;
    }
    RBinaryExpression binaryExpression = (RBinaryExpression)element;
    final IElementType operation = binaryExpression.getOperationType();
    final RPsiElement lhs = binaryExpression.getLeftOperand();
    final RPsiElement rhs = binaryExpression.getRightOperand();
    if (rhs == null) {
      return false;
    }
    if (operation.equals(RubyTokenTypes.tOR)) {
      return canBeMadeIntoCase(lhs, expression) && canBeMadeIntoCase(rhs, expression);
    }
    if (!operation.equals(RubyTokenTypes.tEQ) && !operation.equals(RubyTokenTypes.tEQQ)) {
      return false;
    }
    final boolean left = checkForEquals(expression, lhs);
    final boolean right = checkForEquals(expression, rhs);
    return left || right;
  }

  private static boolean canBeSwitchLabel(RPsiElement element) {
    if (element == null) {
      return false;
    }
    return element instanceof RIdentifier && (((RIdentifier)element).isParameter() || ((RIdentifier)element).isLocalVariable());
  }

  /**
   * Compares source text, not resolved symbols, so two operands match whenever they are spelled
   * the same.
   */
  private static boolean checkForEquals(@NotNull RPsiElement expression, @NotNull RPsiElement rhs) {
    final String text = expression.getText();
    final String rhsText = rhs.getText();
    return (text != null && rhsText != null && text.equals(rhsText));
  }

  /**
   * For a || condition it recurses on the left operand, treating it as a condition and inspecting
   * its first child, so the right operand is never a candidate; for == or ===, the left operand
   * wins when both sides qualify.
   */
  @Nullable
  private static RPsiElement determinePossibleSwitchExpressions(RPsiElement condition) {
    if (condition == null) {
      return null;
    }
    final PsiElement expression = condition.getFirstChild();
    if (!(expression instanceof RBinaryExpression)) {
      return null;
    }
    RBinaryExpression binaryExpression = (RBinaryExpression)expression;
    final IElementType operation = binaryExpression.getOperationType();
    final RPsiElement lhs = binaryExpression.getLeftOperand();
    final RPsiElement rhs = binaryExpression.getRightOperand();
    if (operation.equals(RubyTokenTypes.tOR)) {
      return determinePossibleSwitchExpressions(lhs);
    }
    if (operation.equals(RubyTokenTypes.tEQ) || operation.equals(RubyTokenTypes.tEQQ)) {
      if (canBeSwitchLabel(lhs)) return lhs;
      else if (canBeSwitchLabel(rhs)) return rhs;
    }
    return null;
  }
}
