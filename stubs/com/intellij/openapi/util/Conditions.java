// Stand-in for the host platform's com.intellij.openapi.util.Conditions.
package com.intellij.openapi.util;

public class Conditions {
  private Conditions() {
  }

  public static <T> Condition<T> alwaysTrue() {
    return t -> true;
  }

  public static <T> Condition<T> alwaysFalse() {
    return t -> false;
  }

  public static <T> Condition<T> instanceOf(Class<?>... types) {
    return t -> {
      for (Class<?> type : types) {
        if (type.isInstance(t)) return true;
      }
      return false;
    };
  }

  public static <T> Condition<T> not(Condition<? super T> condition) {
    return t -> !condition.value(t);
  }

  public static <T> Condition<T> and(Condition<? super T> a, Condition<? super T> b) {
    return t -> a.value(t) && b.value(t);
  }

  public static <T> Condition<T> or(Condition<? super T> a, Condition<? super T> b) {
    return t -> a.value(t) || b.value(t);
  }

  public static <T> Condition<T> is(T value) {
    return t -> java.util.Objects.equals(t, value);
  }
}
