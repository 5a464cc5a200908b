package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The usage is the receiver of a method call.
 */
public interface CallAccess extends ReferenceAccess {
  /**
   * The call expression itself, of which this usage is the receiver.
   */
  @NotNull
  RPsiElement getCall();

  int getNumberOfArgs();
}
