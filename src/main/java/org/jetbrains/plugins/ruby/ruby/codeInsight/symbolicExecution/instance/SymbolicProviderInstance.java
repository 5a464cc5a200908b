/*
 * Holds the SymbolicExpressionProvider that subclasses use to read and record expressions, and
 * returns it as the method context that SymbolicExecutionInstance requires.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;

public abstract class SymbolicProviderInstance<T> implements SymbolicExecutionInstance<T, SymbolicExpressionProvider> {
  /**
   * Set once in the constructor and shared by every analysis step of this instance.
   */
  @NotNull
  protected final SymbolicExpressionProvider mySymbolicExpressionProvider;

  public SymbolicProviderInstance(@NotNull SymbolicExpressionProvider symbolicExpressionProvider){
    mySymbolicExpressionProvider = symbolicExpressionProvider;
  }

  @Override
  @NotNull
  public SymbolicExpressionProvider getMethodContext() {
    return mySymbolicExpressionProvider;
  }
}
