package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.RescueBlockParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;

/**
 * The exception variable of rescue Foo => e; the rescue clause is its scope.
 */
public class RescueBlockParameterAccessImpl extends AccessImpl implements RescueBlockParameterAccess {
  /**
   * The rescue clause serves both as the scope and as the source of the rescued classes.
   */
  @NotNull
  private final RRescueBlock myRescueBlock;

  public RescueBlockParameterAccessImpl(@NotNull RPsiElement usage, @NotNull RRescueBlock rescueBlock) {
    super(usage);
    myRescueBlock = rescueBlock;
  }

  @Override
  @NotNull
  public RPsiElement getScope() {
    return myRescueBlock;
  }

  @Override
  @Nullable
  public RPsiElement getTypeElement() {
    // Whatever getException gives is passed on unchanged, including null for a bare rescue.
    return myRescueBlock.getException();
  }

  /**
   * The variable holds an instance of the rescued classes, which the type inference computes from
   * the rescue clause itself; no explicit type is stated here.
   */
  @Override
  @Nullable
  public RType getType() {
    return null;
  }
}
