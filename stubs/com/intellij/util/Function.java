// Stand-in for the host platform's com.intellij.util.Function.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Function<Object, Object> ID = o -> o;

  Result fun(Param param);

  @SuppressWarnings("unchecked")
  static <T> Function<T, T> identity() {
    return (Function<T, T>)ID;
  }
}
