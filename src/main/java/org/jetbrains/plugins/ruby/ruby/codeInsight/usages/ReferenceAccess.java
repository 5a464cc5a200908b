package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The usage is the left part of a reference such as a.b or a::b.
 */
public interface ReferenceAccess extends Access {
  /**
   * The whole reference, a.b or a::b, not just its left part.
   */
  @NotNull
  RPsiElement getFullReference();
}
