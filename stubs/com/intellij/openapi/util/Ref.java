// Stand-in for the host platform's com.intellij.openapi.util.Ref.
package com.intellij.openapi.util;

import java.util.Objects;

/** A holder for one value. */
public class Ref<T> {
  private T myValue;

  public Ref() {
  }

  public Ref(T value) {
    myValue = value;
  }

  public static <T> Ref<T> create() {
    return new Ref<>();
  }

  public static <T> Ref<T> create(T value) {
    return new Ref<>(value);
  }

  public T get() {
    return myValue;
  }

  public void set(T value) {
    myValue = value;
  }

  public boolean setIfNull(T value) {
    if (myValue != null) return false;
    myValue = value;
    return true;
  }

  public boolean isNull() {
    return myValue == null;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Ref && Objects.equals(myValue, ((Ref<?>)o).myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myValue);
  }

  @Override
  public String toString() {
    return String.valueOf(myValue);
  }
}
