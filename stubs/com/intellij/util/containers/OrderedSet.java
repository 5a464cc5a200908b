// Stand-in for the host platform's com.intellij.util.containers.OrderedSet.
package com.intellij.util.containers;

public class OrderedSet<T> {
}
