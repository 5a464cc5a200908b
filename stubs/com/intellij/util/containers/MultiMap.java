// Stand-in for the host platform's com.intellij.util.containers.MultiMap.
package com.intellij.util.containers;

public class MultiMap<T, U> {
}
