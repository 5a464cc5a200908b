// Stand-in for the host platform's com.intellij.openapi.util.Condition.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Condition<T> {
  boolean value(T t);
}
