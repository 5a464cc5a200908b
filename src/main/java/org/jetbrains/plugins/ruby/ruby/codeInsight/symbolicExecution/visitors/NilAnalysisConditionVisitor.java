/*
 * Narrows what is known about whether local variables can be nil on one branch of a condition.
 * processCondition builds a visitor whose myResult is the branch's result, the assumed truth of
 * the condition, and walks the condition's PSI. It recognises nil comparisons, nil?, blank?,
 * present?, is_a?, bare identifiers, negation, grouping, assignments and compound statements. Each
 * recognised pattern ends in overrideSymbolicVariable, which reads the variable's current value
 * from local memory and lets NilAnalysisUtil replace it if needed. It then records YES or NO for
 * the resulting expression in the caller's shared canBeNilMap.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors;

import com.intellij.codeInsight.controlflow.ConditionalInstruction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ThreeState;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.NilAnalysisUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.TypeInferenceComponent;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * Visitor used to make veracity assumptions about expressions inside RCondition.
 * In other words this visitor used to change value of SymbolicVariable in context memory
 * depending on result of boolean condition: `result == true` or `result == false`.
 * Then this SymbolicVariable used in all test for nil processing, because there nil
 * tests occurs.
 */
public class NilAnalysisConditionVisitor extends RubyElementVisitor {
  /**
   * Assumed truth value of the expression being visited. It is not final because negation flips it
   * mid-walk, and it is never restored.
   */
  boolean myResult;
  @NotNull final SymbolicExpressionProvider myProvider;
  @NotNull final SymbolicExecutionContext myContext;
  /**
   * Shared with the caller and mutated in place. getCanBeNil reads the same map.
   */
  @NotNull final Map<SymbolicExpression, ThreeState> myCanBeNilMap;

  public NilAnalysisConditionVisitor(boolean result,
                                     @NotNull SymbolicExpressionProvider provider,
                                     @NotNull SymbolicExecutionContext context,
                                     @NotNull Map<SymbolicExpression, ThreeState> canBeNilMap) {
    myResult = result;
    myProvider = provider;
    myContext = context;
    myCanBeNilMap = canBeNilMap;
  }

  public static void processCondition(@NotNull ConditionalInstruction condition,
                                      @NotNull SymbolicExpressionProvider provider,
                                      @NotNull SymbolicExecutionContext context,
                                      @NotNull Map<SymbolicExpression, ThreeState> canBeNilMap) {
    NilAnalysisConditionVisitor visitor = new NilAnalysisConditionVisitor(condition.getResult(), provider, context, canBeNilMap);
    PsiElement expression = condition.getCondition();
    // An RCondition goes straight to visitRCondition, which descends into its first child; any
    // other element dispatches through accept.
    if (expression instanceof RCondition) {
      visitor.visitRCondition((RCondition)expression);
    }
    else {
      expression.accept(visitor);
    }
  }

  /**
   * Expressions without an entry count as UNSURE, so absence implies neither nil nor non-nil.
   */
  public ThreeState getCanBeNil(@NotNull SymbolicExpression expression) {
    ThreeState result = myCanBeNilMap.get(expression);
    return result != null ? result : ThreeState.UNSURE;
  }

  @Override
  public void visitRCondition(@NotNull RCondition rCondition) {
    rCondition.getFirstChild().accept(this);
  }

  @Override
  public void visitRBinaryExpression(@NotNull RBinaryExpression rBinaryExpression) {
    IElementType operationType = rBinaryExpression.getOperationType();
    // Only == and != are handled, and only when exactly one side is the nil literal. nil == nil,
    // or two non-nil operands, record nothing.
    if (operationType == RubyTokenTypes.tNEQ || operationType == RubyTokenTypes.tEQ) {
      RPsiElement leftOperand = rBinaryExpression.getLeftOperand();
      RPsiElement rightOperand = rBinaryExpression.getRightOperand();
      if (rightOperand == null) return;
      boolean isLeftNil = RubyPsiUtil.isNil(leftOperand);
      boolean isRightNil = RubyPsiUtil.isNil(rightOperand);
      if (isLeftNil && !isRightNil) {
        // Worked values: for x == nil on the true branch, true ^ false gives YES. For x != nil on
        // the true branch, true ^ true gives NO. On the false branch both results invert.
        overrideSymbolicVariable(rightOperand, ThreeState.fromBoolean(myResult ^ (operationType == RubyTokenTypes.tNEQ)));
      }
      else if (!isLeftNil && isRightNil) {
        overrideSymbolicVariable(leftOperand, ThreeState.fromBoolean(myResult ^ (operationType == RubyTokenTypes.tNEQ)));
      }
    }
  }

  @Override
  public void visitRBoolNegExpression(@NotNull RBoolNegExpression rBoolNegExpression) {
    // The operand is processed under the opposite assumption, so !x.nil? on the true branch acts
    // as x.nil? being false. A double negation flips the assumption twice.
    myResult = !myResult;
    rBoolNegExpression.getLastChild().accept(this);
  }

  @Override
  public void visitRIdentifier(@NotNull RIdentifier rIdentifier) {
    // A truthy bare identifier cannot be nil. On the false branch it may be nil or false, so
    // nothing is recorded.
    if (myResult) {
      overrideSymbolicVariable(rIdentifier, ThreeState.NO);
    }
  }

  @Override
  public void visitRReference(@NotNull RReference rReference) {
    // A receiverless reference has nothing to constrain. With safe navigation (&.) a nil receiver
    // simply yields nil, so the call proves nothing about it.
    if (rReference.getReceiver() == null) return;
    if (rReference instanceof RDotReference && ((RDotReference)rReference).isSafeNavigation()) return;
    String command = rReference.getCommand();
    if ("nil?".equals(command)) {
      // nil? being true records YES; being false records NO.
      overrideSymbolicVariable(rReference.getReceiver(), ThreeState.fromBoolean(myResult));
    }
    else if ("blank?".equals(command)) {
      // blank? being false rules out nil. Being true does not, because values other than nil can
      // be blank.
      if (!myResult) {
        overrideSymbolicVariable(rReference.getReceiver(), ThreeState.NO);
      }
    }
    else if ("present?".equals(command)) {
      if (myResult) {
        overrideSymbolicVariable(rReference.getReceiver(), ThreeState.NO);
      }
    }
    else if (!NilAnalysisUtil.isClassMethod(rReference.getProject(), "NilClass", command)) {
      overrideSymbolicVariable(rReference.getReceiver(), ThreeState.NO);
    }
  }

  @Override
  public void visitRCall(@NotNull RCall rCall) {
    PsiElement psiCommand = rCall.getPsiCommand();
    // Only receiver.is_a?(X) with exactly one argument and a named receiver is handled; every
    // other call returns early.
    if (!(psiCommand instanceof RDotReference)) {
      return;
    }
    String command = ((RDotReference)psiCommand).getCommand();
    if (!"is_a?".equals(command)) {
      return;
    }
    List<RPsiElement> arguments = rCall.getArguments();
    if (arguments.size() != 1) {
      return;
    }
    RPsiElement receiver = rCall.getReceiver();
    if (receiver == null || receiver.getName() == null) {
      return;
    }
    SymbolicExpression receiverExpression = myContext.getLocalMemory().readLocalValue(receiver.getName());
    // Receivers already recorded as NO need no further work.
    if (getCanBeNil(receiverExpression) == ThreeState.NO) {
      return;
    }
    RPsiElement argument = arguments.get(0);
    RType argumentType = myContext.getComponent(TypeInferenceComponent.class)
      .getTypeForSymbolicExpression(myProvider.getSymbolicExpression(argument, myContext));
    // With a non-empty inferred type for the argument, a true is_a? marks the receiver NO. The
    // false branch records nothing.
    if (RTypeUtil.isNotEmpty(argumentType)) {
      if (myResult) {
        overrideSymbolicVariable(receiver, ThreeState.NO);
      }
    }
  }

  @Override
  public void visitRAssignmentExpression(@NotNull RAssignmentExpression assignmentExpression) {
    // Only the expression returned by getObject is walked, with myResult unchanged.
    assignmentExpression.getObject().accept(this);
  }

  @Override
  public void visitRSelfAssignmentExpression(@NotNull RSelfAssignmentExpression selfAssignmentExpression) {
    visitRAssignmentExpression(selfAssignmentExpression);
  }

  @Override
  public void visitGroupedExpression(@NotNull RGroupedExpression groupedExpression) {
    RPsiElement expression = groupedExpression.getExpression();
    if (expression != null) {
      expression.accept(this);
    }
  }

  @Override
  public void visitRCompoundStatement(@NotNull RCompoundStatement rCompoundStatement) {
    // Only the last statement is visited, since a compound statement evaluates to its last
    // statement. An empty one records nothing.
    List<RPsiElement> statements = rCompoundStatement.getStatements();
    if (!statements.isEmpty()) {
      statements.get(statements.size() - 1).accept(this);
    }
  }

  private void overrideSymbolicVariable(@NotNull RPsiElement element, @NotNull ThreeState newValue) {
    // An element without a name cannot be looked up in local memory, so it is skipped.
    if (element.getName() == null) {
      return;
    }
    SymbolicExpression prevExpression = myContext.getLocalMemory().readLocalValue(element.getName());
    // The key written to the map is whatever NilAnalysisUtil returns, which may differ from
    // prevExpression. A null result records nothing.
    SymbolicExpression symbolicExpression = NilAnalysisUtil.assignNewSymbolicExpressionIfNil(myProvider, myContext, element, prevExpression);
    if (symbolicExpression != null) {
      myCanBeNilMap.put(symbolicExpression, newValue);
    }
  }
}
