/*
 * Stores the reference node next to the usage element kept by AccessImpl. getFullReference is
 * final, so every subclass, such as the call, constant or field-write access, reports the node it
 * was constructed with.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ReferenceAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * The generic class for accesses using reference like a.b or a::b
 */
abstract class AbstractReferenceAccess extends AccessImpl implements ReferenceAccess {
  @NotNull
  protected final RReference myReference;

  AbstractReferenceAccess(@NotNull RPsiElement usage, @NotNull RReference reference) {
    super(usage);
    myReference = reference;
  }

  @Override
  @NotNull
  public final RPsiElement getFullReference() {
    return myReference;
  }
}
