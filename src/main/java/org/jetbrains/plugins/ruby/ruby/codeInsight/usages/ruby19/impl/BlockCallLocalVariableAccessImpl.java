/*
 * Passes the accessing element to AccessImpl and keeps a separate scope element, which getScope
 * returns unchanged.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.AccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.BlockCallLocalVariableAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class BlockCallLocalVariableAccessImpl extends AccessImpl implements BlockCallLocalVariableAccess {
  /**
   * Fixed at construction and never reassigned, so the scope reported for an access never changes.
   */
  @NotNull
  private final RPsiElement myScope;

  public BlockCallLocalVariableAccessImpl(@NotNull RPsiElement psiElement, @NotNull RPsiElement scope) {
    super(psiElement);
    myScope = scope;
  }

  @Override
  @NotNull
  public RPsiElement getScope() {
    return myScope;
  }
}
