// Stand-in for the host platform's com.intellij.util.containers.ObjectCache.
package com.intellij.util.containers;

public class ObjectCache<T, U> {
}
