package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The usage is the target of an assignment; the value is the assigned expression, if known.
 */
public interface AssignAccess extends WriteAccess, ExplicitTypeAccess {
  /**
   * May be null, so callers must handle a missing assigned expression.
   */
  @Nullable
  RPsiElement getValue();
}
