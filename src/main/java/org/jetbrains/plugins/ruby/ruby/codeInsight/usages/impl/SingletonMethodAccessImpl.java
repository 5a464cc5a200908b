/*
 * Records an access tied to a singleton method. The accessing element goes to the AccessImpl base,
 * and the method is kept for getSingletonMethod.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.SingletonMethodAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;

public class SingletonMethodAccessImpl extends AccessImpl implements SingletonMethodAccess {
  /**
   * Set once in the constructor and never reassigned, so every call returns the same method
   * object.
   */
  @NotNull
  private final RSingletonMethod mySingletonMethod;

  public SingletonMethodAccessImpl(@NotNull RPsiElement psiElement, @NotNull RSingletonMethod singletonMethod) {
    super(psiElement);
    mySingletonMethod = singletonMethod;
  }

  @Override
  @NotNull
  public RSingletonMethod getSingletonMethod() {
    return mySingletonMethod;
  }
}
