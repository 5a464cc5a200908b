// Stand-in for the host platform's com.intellij.util.ArrayUtil.
package com.intellij.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.BiPredicate;

public class ArrayUtil extends ArrayUtilRt {

  public static <T> T getFirstElement(T[] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  public static <T> T getLastElement(T[] array) {
    return array == null || array.length == 0 ? null : array[array.length - 1];
  }

  @SafeVarargs
  public static <T> boolean contains(T element, T... array) {
    return indexOf(array, element) >= 0;
  }

  public static boolean contains(String element, String... array) {
    return indexOf(array, element) >= 0;
  }

  public static <T> int indexOf(T[] array, T element) {
    for (int i = 0; i < array.length; i++) {
      if (Objects.equals(array[i], element)) return i;
    }
    return -1;
  }

  public static <T, V> int indexOf(T[] array, V element, BiPredicate<? super T, ? super V> equality) {
    for (int i = 0; i < array.length; i++) {
      if (equality.test(array[i], element)) return i;
    }
    return -1;
  }

  public static int indexOf(int[] array, int element) {
    for (int i = 0; i < array.length; i++) {
      if (array[i] == element) return i;
    }
    return -1;
  }

  public static <T> int find(T[] array, T element) {
    return indexOf(array, element);
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] append(T[] array, T element) {
    T[] result = (T[])Array.newInstance(array.getClass().getComponentType(), array.length + 1);
    System.arraycopy(array, 0, result, 0, array.length);
    result[array.length] = element;
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] prepend(T element, T[] array) {
    T[] result = (T[])Array.newInstance(array.getClass().getComponentType(), array.length + 1);
    System.arraycopy(array, 0, result, 1, array.length);
    result[0] = element;
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] remove(T[] array, T element) {
    int index = indexOf(array, element);
    if (index < 0) return array;
    T[] result = (T[])Array.newInstance(array.getClass().getComponentType(), array.length - 1);
    System.arraycopy(array, 0, result, 0, index);
    System.arraycopy(array, index + 1, result, index, array.length - index - 1);
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] mergeArrays(T[] a, T[] b) {
    if (a.length == 0) return b;
    if (b.length == 0) return a;
    Class<?> type = a.getClass().getComponentType();
    if (!type.isAssignableFrom(b.getClass().getComponentType())) type = Object.class;
    T[] result = (T[])Array.newInstance(type, a.length + b.length);
    System.arraycopy(a, 0, result, 0, a.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  public static String[] mergeArrays(String[] a, String... b) {
    String[] result = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  public static Object[] toObjectArray(Collection<?> collection) {
    return collection.toArray();
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] toObjectArray(Collection<? extends T> collection, Class<T> type) {
    return collection.toArray((T[])Array.newInstance(type, collection.size()));
  }

  public static boolean isEmpty(Object[] array) {
    return array == null || array.length == 0;
  }
}
