// Stand-in for the host platform's com.intellij.codeInsight.dataflow.map.DFAMap.
package com.intellij.codeInsight.dataflow.map;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Facts by name; a copy is made before a change, so maps reaching other nodes stay as they are. */
public class DFAMap<V> {
  private final Map<String, V> myMap;

  public DFAMap() {
    myMap = new HashMap<>();
  }

  public DFAMap(DFAMap<V> map) {
    myMap = new HashMap<>(map.myMap);
  }

  public V get(String key) {
    return myMap.get(key);
  }

  public void put(String key, V value) {
    myMap.put(key, value);
  }

  public void remove(String key) {
    myMap.remove(key);
  }

  public boolean containsKey(String key) {
    return myMap.containsKey(key);
  }

  public Set<String> keySet() {
    return myMap.keySet();
  }

  public Collection<V> values() {
    return myMap.values();
  }

  public Set<Map.Entry<String, V>> entrySet() {
    return myMap.entrySet();
  }

  public int size() {
    return myMap.size();
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  /** The facts as a plain map, a copy. */
  public Map<String, V> toMap() {
    return new HashMap<>(myMap);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DFAMap && myMap.equals(((DFAMap<?>)o).myMap);
  }

  @Override
  public int hashCode() {
    return myMap.hashCode();
  }

  @Override
  public String toString() {
    return myMap.toString();
  }
}
