package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The usage declares a parameter; the scope is the element that owns the parameter.
 */
public interface ParameterAccess extends WriteAccess {
  /**
   * The method, block, lambda, for or rescue element that owns the parameter.
   */
  RPsiElement getScope();
}
