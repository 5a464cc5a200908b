package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The usage is the receiver of an attribute write such as a.b = 1.
 */
public interface FieldWriteAccess extends ReferenceAccess {
  /**
   * The written attribute: for a.b = 1 that is b.
   */
  RPsiElement getField();
}
