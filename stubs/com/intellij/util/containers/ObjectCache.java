// Stand-in for the host platform's com.intellij.util.containers.ObjectCache.
package com.intellij.util.containers;

import java.util.LinkedHashMap;
import java.util.Map;

/** A cache of a bounded size that drops the least recently used entries. */
public class ObjectCache<K, V> {
  private final int mySize;
  private final Map<K, V> myMap;

  public ObjectCache() {
    this(1024);
  }

  public ObjectCache(int size) {
    mySize = size;
    myMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mySize;
      }
    };
  }

  public synchronized void put(K key, V value) {
    myMap.put(key, value);
  }

  public synchronized V get(K key) {
    return myMap.get(key);
  }

  public synchronized boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public synchronized void remove(K key) {
    myMap.remove(key);
  }

  public synchronized int count() {
    return myMap.size();
  }
}
