// Stand-in for the host platform's com.intellij.util.containers.Predicate.
package com.intellij.util.containers;

public interface Predicate<T> {
}
