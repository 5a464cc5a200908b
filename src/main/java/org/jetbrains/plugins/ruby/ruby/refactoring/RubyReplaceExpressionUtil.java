package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RDefinedStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RRangeExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;

/**
 * Both interfaces are implemented so token and element constants can be used unqualified.
 */
public class RubyReplaceExpressionUtil implements Ruby19ElementTypes, Ruby19TokenTypes {
  private static final int MAX_PRIORITY = 100;


  /**
   * Based on the Ruby operator precedence table.
   * In case of like A op1 B op2 C: if priority(op1) == priority(op2) and op1 is not associative then we must use parenthesis
   *
   * @param oldExpr old expression (A op B)
   * @param newExpr new expression (must replace A op B = C op D)
   * @return true => new expression must (should to decrease number of parenthesis) be wrapped
   */
  public static boolean isNeedParenthesis(@NotNull RPsiElement oldExpr, @NotNull RPsiElement newExpr) {

    // The parent is assumed to be an RPsiElement; any other parent fails this cast.
    RPsiElement parentExpr = (RPsiElement)oldExpr.getParent();

    int newPriority = getExpressionPriority(newExpr);
    int parentPriority = getExpressionPriority(parentExpr);
    // A looser new expression inside a tighter parent must be wrapped. For example, replacing b in
    // "a * b" (17) with "c + d" (16) gives "a * (c + d)".
    if (parentPriority > newPriority) return true;
    // Equal priority needs wrapping when the parent operator is non-associative, on either side, or
    // when it is a subtraction or division and the old expression is its right operand. So replacing
    // b in "a == b" with "c == d" gives "a == (c == d)", and replacing b in "a - b" with "c - d"
    // gives "a - (c - d)". MAX_PRIORITY is excluded so two unranked expressions
    // never force parentheses.
    if (parentPriority == newPriority &&
        parentPriority != MAX_PRIORITY &&
        parentExpr instanceof RBinaryExpression) {
      RBinaryExpression binaryExpression = (RBinaryExpression)parentExpr;
      if (isNotAssociative(binaryExpression)) {
        return true;
      }
      IElementType parentOpType = getOperationType(binaryExpression);
      if (parentOpType == tMINUS || parentOpType == tDIV) {
        if (oldExpr.equals(binaryExpression.getRightOperand())) {
          return true;
        }
      }
    }
    return false;

  }

  public static int getBinaryTypePriority(@NotNull IElementType opType) {
    int priority = MAX_PRIORITY;
    // The keyword forms "or" and "and" rank far below the symbolic "||" (9) and "&&" (10).
    if (opType == kOR || opType == kAND) priority = 2;
    else if (opType == tOR) priority = 9;
    else if (opType == tAND) priority = 10;
    else if (opType == tCMP || opType == tEQ || opType == tEQQ || opType == tNEQ || opType == tMATCH || opType == tNMATCH) {
      priority = 11;
    }
    else if (opType == tLT || opType == tLEQ || opType == tGT || opType == tGEQ) priority = 12;
    else if (opType == tBIT_OR || opType == tXOR) priority = 13;
    else if (opType == tBIT_AND) priority = 14;
    else if (opType == tRSHFT || opType == tLSHFT) priority = 15;
    else if (opType == tPLUS || opType == tMINUS) priority = 16;
    else if (opType == tMULT || opType == tDIV || opType==tPERC) priority = 17;
    else if (opType == tPOW) priority = 19;
    // An operator not listed here gets MAX_PRIORITY.
    return priority;
  }

  /**
   * @return true -- if binaryExpression is not associative, like comparison, match or range operators
   */
  private static boolean isNotAssociative(@NotNull RBinaryExpression binaryExpression) {
    IElementType opType = getOperationType(binaryExpression);
    return
      opType == tCMP||
      opType == tEQ ||
      opType == tEQQ ||
      opType == tNEQ ||
      opType == tMATCH ||
      opType == tNMATCH ||
      (binaryExpression instanceof RRangeExpression);
  }


  /**
   * Higher numbers bind tighter. 0 is for statement-level constructs, and MAX_PRIORITY is for
   * anything unranked, such as literals and calls.
   */
  private static int getExpressionPriority(@NotNull RPsiElement expr) {
    int priority = MAX_PRIORITY;

    // Later checks overwrite earlier ones, so an expression matching several types takes the value
    // of the last match. A binary expression always ends with the priority from
    // getBinaryTypePriority.
    if (expr instanceof RCompoundStatement || expr instanceof RCondition) priority = 0;
    if (expr instanceof RIfModStatement || expr instanceof RUnlessModStatement ||
        expr instanceof RWhileModStatement || expr instanceof RUntilModStatement ||
        expr instanceof RListOfExpressions) {
      priority = 1;
    }
    if (expr instanceof RDefinedStatement) priority = 4;
    if (expr instanceof RAssignmentExpression) priority = 5;
    if (expr instanceof RRescueModStatement) priority = 6;
    if (expr instanceof RTernaryExpression) priority = 7;
    if (expr instanceof RRangeExpression) priority = 8;
    if (expr instanceof RUnaryExpression) {

      IElementType opType = getOperationType((RExpression)expr);

      if (opType == kNOT) priority = 3;
      if (opType == tUMINUS || opType == tUMINUS_OP) priority = 18;
      if (opType == tEXCLAMATION || opType == tUTILDE_OP || opType == tUPLUS_OP || opType==tUPLUS) priority = 20;
    }
    if (expr instanceof RBinaryExpression) {

      IElementType opType = getOperationType((RExpression)expr);

      priority = getBinaryTypePriority(opType);
    }
    assert priority <= MAX_PRIORITY;
    return priority;
  }

  @NotNull
  private static IElementType getOperationType(@NotNull RExpression expr) {
    if (expr instanceof RBinaryExpression) {
      return ((RBinaryExpression)expr).getOperationType();
    }
    // Callers must pass a binary or unary expression; any other type fails this cast.
    return ((RUnaryExpression)expr).getOperationType();
  }
}
