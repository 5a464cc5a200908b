/*
 * Records a use of a for loop's variable as a parameter declaration whose scope is the enclosing
 * for statement, so the variable belongs to that loop.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;

/**
 * The loop variable of a for statement; the statement is its scope.
 */
public class ForBlockParameterAccessImpl extends AccessImpl implements ParameterAccess {
  /**
   * Set once at construction and returned as the scope.
   */
  @NotNull
  private final RForStatement myForStatement;

  public ForBlockParameterAccessImpl(@NotNull RPsiElement usage, @NotNull RForStatement forStatement) {
    super(usage);
    myForStatement = forStatement;
  }

  @Override
  @NotNull
  public RPsiElement getScope() {
    return myForStatement;
  }
}
