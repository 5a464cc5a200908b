/*
 * Ties a usage to a class definition node that is kept for later retrieval; it adds no scope or
 * type beyond the access base.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * A usage of the name of its nearest enclosing class.
 */
public class RClassAccessImpl extends AccessImpl {
  @NotNull
  private final RClass myRClass;

  public RClassAccessImpl(@NotNull RPsiElement usage, @NotNull RClass classElement) {
    super(usage);
    myRClass = classElement;
  }

  @NotNull
  public RClass getRClass() {
    return myRClass;
  }
}
