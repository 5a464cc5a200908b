package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;

/**
 * What a method does, in terms of its parameters as read at its entry: the value it returns and
 * the calls of its block (one per yield). Callers substitute their arguments for the parameters.
 */
public interface Summary {
  /**
   * Null when the method has no return value expression; serializeSummary then writes INVALID_ID
   * for it.
   */
  @Nullable
  SymbolicExpression getReturnValue();

  /**
   * One expression per declared parameter, in declaration order.
   */
  @NotNull
  List<SymbolicExpression> getSymbolicExpressionsForArguments();

  /**
   * Calls in yield order; deserializeSummary keeps the written order.
   */
  @NotNull
  List<SymbolicCall> getYields();
}
