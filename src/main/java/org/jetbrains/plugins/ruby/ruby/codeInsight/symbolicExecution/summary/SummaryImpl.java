/*
 * Holds a summary's return value, parameter expressions and yields exactly as passed in, whether
 * the summary was built by analysis or read back from a stub, and hands them back unchanged.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;

public class SummaryImpl implements Summary {
  @Nullable
  private final SymbolicExpression myReturnValue;
  @NotNull
  private final List<SymbolicExpression> myArguments;
  @NotNull
  private final List<SymbolicCall> myYields;

  public SummaryImpl(@Nullable SymbolicExpression returnValue,
                     @NotNull List<SymbolicExpression> arguments,
                     @NotNull List<SymbolicCall> yields) {
    myReturnValue = returnValue;
    // The lists are stored as given, not copied, so later changes made to them through other
    // references show through the getters.
    myArguments = arguments;
    myYields = yields;
  }

  @Override
  @Nullable
  public SymbolicExpression getReturnValue() {
    return myReturnValue;
  }

  @Override
  @NotNull
  public List<SymbolicExpression> getSymbolicExpressionsForArguments() {
    return myArguments;
  }

  @Override
  @NotNull
  public List<SymbolicCall> getYields() {
    return myYields;
  }

  @Override
  public String toString() {
    // Debug text listing all three parts of the summary.
    return "Summary[return=" + myReturnValue + " arguments=" + myArguments + " yields=" + myYields + "]";
  }
}
