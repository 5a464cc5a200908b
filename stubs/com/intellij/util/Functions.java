// Stand-in for the host platform's com.intellij.util.Functions.
package com.intellij.util;

public class Functions {
  @SuppressWarnings("unchecked")
  public static <A> Function<A, A> id() {
    return (Function<A, A>)Function.ID;
  }

  public static <A, B> Function<A, B> constant(B value) {
    return a -> value;
  }
}
