// Stand-in for the host platform's com.intellij.util.ObjectUtils.
package com.intellij.util;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;

public class ObjectUtils {
  public static final Object NULL = new Object() {
    @Override
    public String toString() {
      return "ObjectUtils.NULL";
    }
  };

  private ObjectUtils() {
  }

  public static <T> T notNull(T value) {
    if (value == null) throw new NullPointerException();
    return value;
  }

  public static <T> T notNull(T value, T defaultValue) {
    return value == null ? defaultValue : value;
  }

  public static <T> T assertNotNull(T value) {
    if (value == null) throw new AssertionError("Value is null");
    return value;
  }

  public static <T> T chooseNotNull(T a, T b) {
    return a != null ? a : b;
  }

  @SafeVarargs
  public static <T> T coalesce(T... values) {
    for (T value : values) {
      if (value != null) return value;
    }
    return null;
  }

  public static <T> T coalesce(Iterable<? extends T> values) {
    if (values == null) return null;
    for (T value : values) {
      if (value != null) return value;
    }
    return null;
  }

  public static <T> T tryCast(Object o, Class<T> type) {
    return type.isInstance(o) ? type.cast(o) : null;
  }

  public static <T, R> R doIfNotNull(T value, Function<? super T, ? extends R> function) {
    return value == null ? null : function.apply(value);
  }

  public static <T, S, R> R doIfCast(S value, Class<T> type, Function<? super T, ? extends R> function) {
    return type.isInstance(value) ? function.apply(type.cast(value)) : null;
  }

  public static <T> T nullizeByCondition(T value, Predicate<? super T> condition) {
    return condition.test(value) ? null : value;
  }

  /**
   * Binary search over [fromIndex, toIndex): the comparator says, for an index, whether the sought place is
   * before (a positive value), after (negative) or at it (zero). Gives the index found, or -(insertion point) - 1.
   */
  public static int binarySearch(int fromIndex, int toIndex, IntUnaryOperator indexComparator) {
    int low = fromIndex;
    int high = toIndex - 1;
    while (low <= high) {
      int mid = (low + high) >>> 1;
      int cmp = indexComparator.applyAsInt(mid);
      if (cmp < 0) low = mid + 1;
      else if (cmp > 0) high = mid - 1;
      else return mid;
    }
    return -(low + 1);
  }

  public static boolean equals(Object a, Object b) {
    return java.util.Objects.equals(a, b);
  }
}
