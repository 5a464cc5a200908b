/*
 * Adds to local-variable reads the ability to write values, remove numbered parameters, copy the
 * memory, and join two memories into a new one.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;

public interface MutableLocalMemory extends LocalMemory {
  void writeLocalValue(@NotNull String name, @NotNull SymbolicExpression value);

  void clearNumberedParameters();

  @NotNull
  MutableLocalMemory copy();

  @NotNull
  MutableLocalMemory join(@NotNull MutableLocalMemory anotherMemory);
}
