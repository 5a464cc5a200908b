// Stand-in for the host platform's com.intellij.util.Function.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Function<Object, Object> ID = o -> o;

  Result fun(Param param);

  /** The first element of a collection. */
  final class FirstInCollection<T> implements Function<java.util.Collection<T>, T> {
    @Override
    public T fun(java.util.Collection<T> collection) {
      return collection.isEmpty() ? null : collection.iterator().next();
    }
  }

  @SuppressWarnings("unchecked")
  static <T> Function<T, T> identity() {
    return (Function<T, T>)ID;
  }
}
