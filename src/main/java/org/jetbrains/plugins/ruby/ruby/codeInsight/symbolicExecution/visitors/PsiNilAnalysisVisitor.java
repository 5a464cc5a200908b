/*
 * Works out a three-state answer to whether a Ruby PSI element can evaluate to nil, choosing a
 * rule by the element's kind through the visitor callbacks. getCanBeNil creates a fresh visitor
 * and lets the element accept it. It then returns the single result field that the matching
 * callback wrote. Operands are not analysed here; they are handed to the caller-supplied computer,
 * so recursion into sub-expressions runs through that function. Elements that no callback resolves
 * leave the result at UNSURE.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ThreeState;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.NilAnalysisUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class PsiNilAnalysisVisitor extends RubyElementVisitor {

  /**
   * Starts as UNSURE, so an element whose callback assigns nothing reports unknown; a grouped
   * expression with no inner expression is one example.
   */
  private ThreeState myResult = ThreeState.UNSURE;
  /**
   * The caller's evaluator is applied to the element or its operands, and it is the only way this
   * analysis reaches sub-expressions.
   */
  @NotNull
  private final Function<? super RPsiElement, ThreeState> myCanBeNilComputer;

  /**
   * Values of these element kinds are treated as never nil; isInstance is used, so subclasses of
   * these kinds match as well.
   */
  private static final List<Class<?>> NOT_NIL_ELEMENTS = Arrays.asList(
    RLiteral.class,
    RArray.class,
    RSymbol.class,
    RBoolNegExpression.class,
    RLambda.class,
    RModule.class,
    RClass.class
  );

  private PsiNilAnalysisVisitor(@NotNull Function<? super RPsiElement, ThreeState> canBeNilComputer) {
    myCanBeNilComputer = canBeNilComputer;
  }

  @Override
  public void visitElement(PsiElement element) {
    // The class list is checked before the computer is consulted; any other Ruby PSI element is
    // passed whole to the computer, while non-Ruby elements keep UNSURE.
    if (NOT_NIL_ELEMENTS.parallelStream().anyMatch(clazz -> clazz.isInstance(element))) {
      myResult = ThreeState.NO;
    }
    else if (element instanceof RPsiElement) {
      myResult = myCanBeNilComputer.apply((RPsiElement)element);
    }
  }

  @Override
  public void visitGroupedExpression(RGroupedExpression groupedExpression) {
    RPsiElement expression = groupedExpression.getExpression();
    if (expression != null) {
      myResult = myCanBeNilComputer.apply(expression);
    }
  }

  @Override
  public void visitRBoolMatchingExpression(@NotNull RBoolMatchingExpression expression) {
    // Only the tMATCH operator is delegated to the computer; every other operator of this
    // expression kind is taken as never nil.
    if (expression.getOperationType() == RubyTokenTypes.tMATCH) {
      myResult = myCanBeNilComputer.apply(expression);
    }
    else {
      myResult = ThreeState.NO;
    }
  }

  @Override
  public void visitRTernaryExpression(RTernaryExpression ternaryExpression) {
    RPsiElement trueCommand = ternaryExpression.getTrueCommand();
    RPsiElement falseCommand = ternaryExpression.getFalseCommand();
    // When both branches are present their states are merged; otherwise the single present branch
    // decides the result.
    if ((trueCommand != null) && (falseCommand != null)) {
      myResult = NilAnalysisUtil.mergeCanBeNil(myCanBeNilComputer.apply(trueCommand), myCanBeNilComputer.apply(falseCommand));
    }
    else if ((trueCommand != null)) {
      myResult = myCanBeNilComputer.apply(trueCommand);
    }
    else if ((falseCommand != null)) {
      myResult = myCanBeNilComputer.apply(falseCommand);
    }
  }

  @Override
  public void visitRAssignmentExpression(RAssignmentExpression assignmentExpression) {
    // The state of an assignment is that of its right-hand side; with no right-hand side the
    // result stays UNSURE.
    if (assignmentExpression.getValue() != null) {
      myResult = myCanBeNilComputer.apply(assignmentExpression.getValue());
    }
  }

  @Override
  public void visitRSelfAssignmentExpression(RSelfAssignmentExpression selfAssignmentExpression) {
    // The object's state is the starting point, and it stays the answer when there is no value or
    // the operator is neither &&= nor ||=.
    myResult = myCanBeNilComputer.apply(selfAssignmentExpression.getObject());
    if (selfAssignmentExpression.getValue() != null) {
      IElementType op = selfAssignmentExpression.getOperationType();
      if (op == RubyTokenTypes.tAND_OP_ASGN) { // &&=
        // For &&=, the object and value states are merged because either one may end up as the
        // result.
        myResult = NilAnalysisUtil.mergeCanBeNil(myResult, myCanBeNilComputer.apply(selfAssignmentExpression.getValue()));
      }
      else if (op == RubyTokenTypes.tOR_OP_ASGN) { // ||=
        ThreeState anotherValue = myCanBeNilComputer.apply(selfAssignmentExpression.getValue());
        // For ||=, the result is NO if either side is NO, YES only if both sides are YES, and
        // UNSURE otherwise. For example, an UNSURE object with a YES value gives UNSURE.
        if (myResult != ThreeState.NO && anotherValue != ThreeState.NO) {
          if (myResult == ThreeState.YES && anotherValue == ThreeState.YES) {
            myResult = ThreeState.YES;
          }
          else {
            myResult = ThreeState.UNSURE;
          }
        }
        else {
          // either of operands is not nil, otherwise previous will assign one of them => primitive type
          myResult = ThreeState.NO;
        }
      }
    }
  }

  /**
   * Each call builds a new visitor, so a result left from one element cannot carry over to
   * another.
   */
  public static ThreeState getCanBeNil(@NotNull PsiElement element, @NotNull Function<? super RPsiElement, ThreeState> canBeNilComputer) {
    PsiNilAnalysisVisitor visitor = new PsiNilAnalysisVisitor(canBeNilComputer);
    element.accept(visitor);
    return visitor.myResult;
  }
}
