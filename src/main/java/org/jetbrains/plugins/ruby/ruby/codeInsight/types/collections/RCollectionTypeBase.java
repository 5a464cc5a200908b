/*
 * Abstract base for collection types: it hands the original type to RDelegatedType and leaves the
 * item-type accessors to subclasses.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDelegatedType;

public abstract class RCollectionTypeBase extends RDelegatedType implements RCollectionType {
  public RCollectionTypeBase(@NotNull RType originalType) {
    super(originalType);
  }
}
