/*
 * Holds one variable merge: the two differing symbolic values that were joined and the merged
 * expression built from them.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;

public class MergedSymbolicExpressionInfo {

  @NotNull
  private final SymbolicExpression myLeft;
  @NotNull
  private final SymbolicExpression myRight;
  @NotNull
  private final SymbolicExpression myJoint;

  /**
   * Package-private, so only code in this package, such as MutableLocalMemoryImpl.join, creates
   * instances.
   */
  MergedSymbolicExpressionInfo(@NotNull SymbolicExpression left, @NotNull SymbolicExpression right, @NotNull SymbolicExpression joint) {
    myLeft = left;
    myRight = right;
    myJoint = joint;
  }

  @NotNull
  public SymbolicExpression getLeft() {
    return myLeft;
  }

  @NotNull
  public SymbolicExpression getRight() {
    return myRight;
  }

  @NotNull
  public SymbolicExpression getJoint() {
    return myJoint;
  }
}
