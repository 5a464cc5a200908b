/*
 * Read access to local variables' symbolic values by name: one reader must return an expression,
 * while the other may return null when nothing is stored.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;

public interface LocalMemory {
  @NotNull
  SymbolicExpression readLocalValue(@NotNull String localVariableName);

  @Nullable
  SymbolicExpression tryReadLocalValue(@NotNull String localVariableName);
}
