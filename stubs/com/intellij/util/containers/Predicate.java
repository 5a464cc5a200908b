// Stand-in for the host platform's com.intellij.util.containers.Predicate.
package com.intellij.util.containers;

@FunctionalInterface
public interface Predicate<T> {
  boolean apply(T input);
}
