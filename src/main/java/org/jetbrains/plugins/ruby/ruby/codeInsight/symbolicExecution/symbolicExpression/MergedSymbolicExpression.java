package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Represents merging of values calculated during several different paths of control flow(e.g. from
 * different subscopes).
 */
public interface MergedSymbolicExpression extends SymbolicExpression {
  /**
   * Each component is the value from one control flow path, and the list may hold any number of
   * them, including zero.
   */
  @NotNull
  List<SymbolicExpression> getComponents();
}
