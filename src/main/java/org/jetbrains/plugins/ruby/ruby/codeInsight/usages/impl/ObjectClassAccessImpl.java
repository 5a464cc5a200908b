/*
 * Records the object written after class << in a singleton class statement and keeps that
 * statement, so callers can reach it from the usage.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ObjectClassAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

/**
 * The object of a class << object statement.
 */
public class ObjectClassAccessImpl extends AccessImpl implements ObjectClassAccess {
  /**
   * The statement the usage belongs to, fixed at construction.
   */
  @NotNull
  private final RObjectClass myObjectClass;

  public ObjectClassAccessImpl(@NotNull RPsiElement usage, @NotNull RObjectClass objectClass) {
    super(usage);
    myObjectClass = objectClass;
  }

  @Override
  @NotNull
  public RObjectClass getObjectClass() {
    return myObjectClass;
  }
}
