// Stand-in for the host platform's com.intellij.util.containers.BidirectionalMap.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A map that also finds the keys of a value. */
public class BidirectionalMap<K, V> {
  private final Map<K, V> myKeyToValue = new HashMap<>();
  private final Map<V, List<K>> myValueToKeys = new HashMap<>();

  public V put(K key, V value) {
    V old = myKeyToValue.put(key, value);
    if (old != null) removeKey(old, key);
    myValueToKeys.computeIfAbsent(value, v -> new ArrayList<>()).add(key);
    return old;
  }

  private void removeKey(V value, K key) {
    List<K> keys = myValueToKeys.get(value);
    if (keys != null) {
      keys.remove(key);
      if (keys.isEmpty()) myValueToKeys.remove(value);
    }
  }

  public V get(K key) {
    return myKeyToValue.get(key);
  }

  public List<K> getKeysByValue(V value) {
    return myValueToKeys.get(value);
  }

  public V remove(K key) {
    V value = myKeyToValue.remove(key);
    if (value != null) removeKey(value, key);
    return value;
  }

  public boolean containsKey(K key) {
    return myKeyToValue.containsKey(key);
  }

  public boolean containsValue(V value) {
    return myValueToKeys.containsKey(value);
  }

  public Set<K> keySet() {
    return myKeyToValue.keySet();
  }

  public Collection<V> values() {
    return myKeyToValue.values();
  }

  public Set<Map.Entry<K, V>> entrySet() {
    return myKeyToValue.entrySet();
  }

  public int size() {
    return myKeyToValue.size();
  }

  public boolean isEmpty() {
    return myKeyToValue.isEmpty();
  }

  public void clear() {
    myKeyToValue.clear();
    myValueToKeys.clear();
  }
}
