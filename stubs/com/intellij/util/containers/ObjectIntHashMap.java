// Stand-in for the host platform's com.intellij.util.containers.ObjectIntHashMap.
package com.intellij.util.containers;

public class ObjectIntHashMap<T> {
}
