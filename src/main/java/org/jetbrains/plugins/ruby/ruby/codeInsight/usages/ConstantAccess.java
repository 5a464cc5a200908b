package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * The usage is the receiver of a constant reference.
 */
public interface ConstantAccess extends ReferenceAccess {
  /**
   * The constant referenced through this receiver, such as B in A::B.
   */
  @NotNull
  RConstant getConstant();
}
