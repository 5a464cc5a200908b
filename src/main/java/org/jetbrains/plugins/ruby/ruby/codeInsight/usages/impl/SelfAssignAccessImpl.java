package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.SelfAssignAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;

/**
 * The target of a self-assignment (a += 1, a ||= b); the value is the right part.
 */
public class SelfAssignAccessImpl extends AccessImpl implements SelfAssignAccess {
  /**
   * The whole self-assignment expression of which the usage is the target.
   */
  @NotNull
  private final RSelfAssignmentExpression mySelfAssignment;

  public SelfAssignAccessImpl(@NotNull RPsiElement usage, @NotNull RSelfAssignmentExpression selfAssignment) {
    super(usage);
    mySelfAssignment = selfAssignment;
  }

  @Override
  @Nullable
  public RPsiElement getValue() {
    // The right part only: for a += 1 this is 1, not a + 1, so the value alone does not give the
    // result.
    return mySelfAssignment.getValue();
  }

  /**
   * A self-assignment carries no type annotation of its own.
   */
  @Override
  @Nullable
  public RType getType() {
    return null;
  }
}
