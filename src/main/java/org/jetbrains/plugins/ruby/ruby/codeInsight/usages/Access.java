package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * How a usage touches a name: the element at which the usage occurs.
 */
public interface Access {
  /**
   * Every access kind below reports its usage element through this method.
   */
  @NotNull
  RPsiElement getElement();
}
