/*
 * Generic collection type reporting non-null index and each element types.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import org.jetbrains.annotations.NotNull;

public interface CollectionType<T> {
  @NotNull
  T getIndexType();

  @NotNull
  T getEachType();
}
