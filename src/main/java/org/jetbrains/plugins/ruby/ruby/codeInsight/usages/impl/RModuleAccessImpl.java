/*
 * Ties a usage to a module definition node that is kept for later retrieval; it adds no scope or
 * type beyond the access base.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;

/**
 * A usage of the name of its nearest enclosing module.
 */
public class RModuleAccessImpl extends AccessImpl {
  @NotNull
  private final RModule myRModule;

  public RModuleAccessImpl(@NotNull RPsiElement usage, @NotNull RModule moduleElement) {
    super(usage);
    myRModule = moduleElement;
  }

  @NotNull
  public RModule getRModule() {
    return myRModule;
  }
}
