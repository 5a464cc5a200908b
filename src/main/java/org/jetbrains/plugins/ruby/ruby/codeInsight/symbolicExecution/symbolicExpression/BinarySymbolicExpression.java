package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import org.jetbrains.annotations.NotNull;

/**
 * Represents constructs containing two arguments with some operation on them.
 */
public interface BinarySymbolicExpression extends SymbolicExpression {
  @NotNull
  SymbolicExpression getLeftOperand();

  @NotNull
  SymbolicExpression getRightOperand();

  /**
   * Operation that represented by current expression.
   */
  @NotNull
  OperationKind getOperationKind();

  /**
   * Constants are serialized by name, so renaming or removing one breaks reading of already stored
   * data. Adding or reordering them does not.
   */
  enum OperationKind {
    /**
     * OR operator like `x || y` and `x or y`
     */
    BOOLEAN_OR,
    /**
     * AND operator like `x && y` and `x and y`
     */
    BOOLEAN_AND,
    /**
     * Self assignment operations(i.e. `+=`, `**=`, etc.).
     */
    SELF_ASSIGNMENT,
  }
}
