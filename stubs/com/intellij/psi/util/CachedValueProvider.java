// Stand-in for the host platform's com.intellij.psi.util.CachedValueProvider.
package com.intellij.psi.util;

import java.util.Collection;

/** Computes a value and tells what it depends on. */
@FunctionalInterface
public interface CachedValueProvider<T> {
  Result<T> compute();

  /** A value and its dependencies: it stays valid while none of them changes. */
  class Result<T> {
    private final T myValue;
    private final Object[] myDependencyItems;

    public Result(T value, Object... dependencyItems) {
      myValue = value;
      myDependencyItems = dependencyItems;
    }

    public static <T> Result<T> create(T value, Object... dependencies) {
      return new Result<>(value, dependencies);
    }

    public static <T> Result<T> create(T value, Collection<?> dependencies) {
      return new Result<>(value, dependencies.toArray());
    }

    public T getValue() {
      return myValue;
    }

    public Object[] getDependencyItems() {
      return myDependencyItems;
    }
  }
}
