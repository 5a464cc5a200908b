package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance;

import org.jetbrains.annotations.NotNull;
import com.intellij.codeInsight.controlflow.Instruction;

/**
 * One symbolic-execution analysis, run over a control flow graph by the engine: its contexts
 * (T) start from initialContext, are copied at forks, joined where flows meet, and updated by fun
 * for each instruction; U is the method-wide context shared by the whole run.
 */
public interface SymbolicExecutionInstance<T, U> {
  @NotNull
  U getMethodContext();

  @NotNull
  T initialContext();

  @NotNull
  T copy(@NotNull T context);

  /**
   * The method context is passed in because joining may need state shared by the whole run.
   */
  @NotNull
  T join(@NotNull T lhs, @NotNull T rhs, @NotNull U methodContext);

  /**
   * Returns nothing, so it must change the context in place; that is why contexts are copied at
   * forks.
   */
  void fun(T context, U methodContext, Instruction instruction);
}
