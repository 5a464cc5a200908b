/*
 * Rewrites a symbolic expression by replacing each call with what a caller-supplied evaluator
 * makes of it. evaluate creates a fresh visitor for every top-level expression, so the memo of
 * finished subexpressions lasts for that one evaluation only. Every visit goes through eval, which
 * memoises by identity. Each composite visit keeps the original object when none of its parts
 * changed, so an untouched subtree comes back as the very same instance and parents can detect
 * change with ==. New nodes are built only through the provider.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.BinarySymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.LocalSymbolicVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.MergedSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.NegationSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.PhiSymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpressionVisitor;

/**
 * Evaluates the calls inside a symbolic expression, bottom up: the receiver and arguments of a
 * call are evaluated before the call itself is handed to the call evaluator, and composite
 * expressions are rebuilt from their evaluated parts. Variables stay as they are; an expression
 * met twice is evaluated once.
 */
public final class SymbolicCallEvaluationVisitor extends SymbolicExpressionVisitor<SymbolicExpression> {
  @NotNull
  private final SymbolicExpressionProvider myProvider;
  @NotNull
  private final Function<? super SymbolicCall, ? extends SymbolicExpression> myCallEvaluator;
  /**
   * Keyed by identity, not equals. Distinct but equal expressions are evaluated separately, while
   * a subexpression shared by several parents is evaluated once and gives the same result object
   * to all of them.
   */
  private final Map<SymbolicExpression, SymbolicExpression> myEvaluated = new IdentityHashMap<>();

  private SymbolicCallEvaluationVisitor(@NotNull SymbolicExpressionProvider provider,
                                        @NotNull Function<? super SymbolicCall, ? extends SymbolicExpression> callEvaluator) {
    myProvider = provider;
    myCallEvaluator = callEvaluator;
  }

  @NotNull
  public static SymbolicExpression evaluate(@NotNull SymbolicExpression expression,
                                            @NotNull SymbolicExpressionProvider provider,
                                            @NotNull Function<? super SymbolicCall, ? extends SymbolicExpression> callEvaluator) {
    return new SymbolicCallEvaluationVisitor(provider, callEvaluator).eval(expression);
  }

  @NotNull
  private SymbolicExpression eval(@NotNull SymbolicExpression expression) {
    SymbolicExpression result = myEvaluated.get(expression);
    if (result == null) {
      // A visit that returns null counts as no change; the expression itself is cached and
      // returned.
      result = expression.accept(this);
      if (result == null) result = expression;
      myEvaluated.put(expression, result);
    }
    return result;
  }

  @Override
  public SymbolicExpression visitSymbolicExpression(@NotNull SymbolicExpression symbolicExpression) {
    return symbolicExpression;
  }

  @Override
  public SymbolicExpression visitLocalSymbolicExpression(@NotNull LocalSymbolicVariable localSymbolicVariable) {
    return localSymbolicVariable;
  }

  @Override
  public SymbolicExpression visitNegationSymbolicExpression(@NotNull NegationSymbolicExpression expression) {
    SymbolicExpression operand = eval(expression.getOperand());
    // The negation is rebuilt only when its operand changed; otherwise the original object is
    // kept, so the parent sees no change.
    return operand == expression.getOperand() ? expression : myProvider.createNegationSymbolicExpression(operand);
  }

  @Override
  public SymbolicExpression visitBinarySymbolicExpression(@NotNull BinarySymbolicExpression expression) {
    SymbolicExpression left = eval(expression.getLeftOperand());
    SymbolicExpression right = eval(expression.getRightOperand());
    // The same rule holds for both operands; the operation kind is carried over to the rebuilt
    // expression.
    return left == expression.getLeftOperand() && right == expression.getRightOperand()
           ? expression
           : myProvider.createBinarySymbolicExpression(left, right, expression.getOperationKind());
  }

  @Override
  public SymbolicExpression visitSymbolicCall(@NotNull SymbolicCall call) {
    boolean changed = false;
    SymbolicExpression receiver = call.getReceiver();
    // A call with no receiver keeps receiver null and passes it on as null.
    if (receiver != null) {
      SymbolicExpression evaluatedReceiver = eval(receiver);
      changed = evaluatedReceiver != receiver;
      receiver = evaluatedReceiver;
    }
    // The argument list is always rebuilt, but it is used only when some part changed; each
    // argument keeps its type and key name and takes the evaluated value.
    List<SymbolicCall.SymbolicArgumentInfo> arguments = new ArrayList<>();
    for (SymbolicCall.SymbolicArgumentInfo argument : call.getArguments()) {
      SymbolicExpression value = eval(argument.getExpression());
      changed |= value != argument.getExpression();
      arguments.add(new SymbolicCall.SymbolicArgumentInfo(argument.getType(), argument.getKeyName(), value));
    }
    // Example: for foo(bar()), the inner bar() is evaluated first. If the evaluator maps it to X,
    // the argument has changed, so a new call foo(X) is made with the same name, constant flag and
    // block flag, and that call is passed to the evaluator.
    SymbolicCall evaluatedParts = changed
                                  ? myProvider.createSymbolicCall(arguments, call.getName(), receiver, call.isConstant(), call.isBlockGiven())
                                  : call;
    // The evaluator sees every call, changed or not; a null answer keeps the call with its
    // evaluated parts.
    SymbolicExpression result = myCallEvaluator.apply(evaluatedParts);
    return result != null ? result : evaluatedParts;
  }

  @Override
  public SymbolicExpression visitMergedSymbolicExpression(@NotNull MergedSymbolicExpression expression) {
    List<SymbolicExpression> components = new ArrayList<>();
    boolean changed = false;
    for (SymbolicExpression component : expression.getComponents()) {
      SymbolicExpression value = eval(component);
      changed |= value != component;
      components.add(value);
    }
    // Components keep their order, and the merged expression is rebuilt only when at least one of
    // them changed.
    return changed ? myProvider.createMergedSymbolicExpression(components) : expression;
  }

  @Override
  public SymbolicExpression visitPhiSymbolicExpression(@NotNull PhiSymbolicExpression expression) {
    // All three parts are evaluated up front; the suppliers given to the provider only hand back
    // these ready values.
    SymbolicExpression condition = eval(expression.getCondition());
    SymbolicExpression thenPart = eval(expression.getThenSymbolicExpression());
    SymbolicExpression elsePart = eval(expression.getElseSymbolicExpression());
    if (condition == expression.getCondition() && thenPart == expression.getThenSymbolicExpression() &&
        elsePart == expression.getElseSymbolicExpression()) {
      return expression;
    }
    return myProvider.createPhiSymbolicExpression(condition, () -> thenPart, () -> elsePart);
  }
}
