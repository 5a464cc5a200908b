// Stand-in for the host platform's com.intellij.util.containers.ObjectIntHashMap.
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** A map from objects to ints; get gives -1 for a missing key. */
public class ObjectIntHashMap<K> {
  private final Map<K, Integer> myMap = new HashMap<>();

  public ObjectIntHashMap() {
  }

  /**
   * The capacity is ignored here; in the platform's map it only presizes the table.
   */
  public ObjectIntHashMap(int initialCapacity) {
  }

  public int put(K key, int value) {
    Integer old = myMap.put(key, value);
    return old == null ? -1 : old;
  }

  public int get(K key) {
    Integer value = myMap.get(key);
    return value == null ? -1 : value;
  }

  public int get(K key, int defaultValue) {
    Integer value = myMap.get(key);
    return value == null ? defaultValue : value;
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public int remove(K key) {
    Integer old = myMap.remove(key);
    return old == null ? -1 : old;
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  public int size() {
    return myMap.size();
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  public void clear() {
    myMap.clear();
  }
}
