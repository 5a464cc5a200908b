// Stand-in for the host platform's com.intellij.util.containers.hash.LinkedHashMap.
package com.intellij.util.containers.hash;

/** A map that keeps insertion order. */
public class LinkedHashMap<K, V> extends java.util.LinkedHashMap<K, V> {
  public LinkedHashMap() {
  }

  public LinkedHashMap(int capacity) {
    super(capacity);
  }

  public LinkedHashMap(boolean accessOrder) {
    super(16, 0.75f, accessOrder);
  }
}
