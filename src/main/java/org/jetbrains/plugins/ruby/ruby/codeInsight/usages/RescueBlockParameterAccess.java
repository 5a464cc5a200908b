package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The usage declares the exception variable of a rescue clause.
 */
public interface RescueBlockParameterAccess extends ParameterAccess, ExplicitTypeAccess {
  /**
   * @return the exception classes the rescue clause names, or null for a bare rescue
   */
  @Nullable
  RPsiElement getTypeElement();
}
