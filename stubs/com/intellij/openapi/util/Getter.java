// Stand-in for the host platform's com.intellij.openapi.util.Getter.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Getter<T> {
  T get();
}
