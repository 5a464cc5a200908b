package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import org.jetbrains.annotations.NotNull;
import com.intellij.codeInsight.controlflow.Instruction;

/**
 * The state of symbolic execution at one point of the control flow: local memory (what each
 * variable holds) and the analysis components (types, nil-ness, constant strings).
 */
public interface SymbolicExecutionContext {
  /**
   * Mutable, so a branch must copy the context before changing it, or its origin changes too.
   */
  MutableLocalMemory getLocalMemory();

  /**
   * A deep copy, for a branch that must not share mutable state with its origin.
   */
  SymbolicExecutionContext copy();

  /**
   * The state where two flows meet.
   */
  SymbolicExecutionContext join(@NotNull SymbolicExecutionContext another);

  /**
   * Executes one instruction: every component updates its state.
   */
  void fun(@NotNull Instruction instruction, @NotNull SymbolicExpressionProvider provider);

  <T extends SymbolicContextComponent> T getComponent(Class<T> aClass);
}
