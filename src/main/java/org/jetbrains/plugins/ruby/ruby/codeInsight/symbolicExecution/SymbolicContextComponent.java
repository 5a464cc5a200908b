/*
 * Contract for an analysis carried inside a symbolic execution context: it is copied when a path
 * forks, joined when paths meet, told about expressions merged during that join, and stepped
 * through each instruction by fun.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.codeInsight.controlflow.Instruction;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface SymbolicContextComponent {
  SymbolicContextComponent copy();
  SymbolicContextComponent join(@NotNull SymbolicContextComponent another);

  /**
   * The default does nothing, so a component that has no data to set up for merged expressions can
   * skip this step.
   */
  default void processNewMergedSymbolicExpressions(@NotNull final SymbolicContextComponent left,
                                                     @NotNull final SymbolicContextComponent right,
                                                     @NotNull final Collection<MergedSymbolicExpressionInfo> info) {}
  void fun(@NotNull final SymbolicExecutionContext context,
           @NotNull final SymbolicExpressionProvider symbolicExpressionProvider,
           @NotNull final Instruction instruction);
}
