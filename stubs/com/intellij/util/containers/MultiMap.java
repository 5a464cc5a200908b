// Stand-in for the host platform's com.intellij.util.containers.MultiMap.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/** A map from a key to a collection of values. */
public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap;
  private final Supplier<Collection<V>> myCollectionFactory;

  public MultiMap() {
    this(new HashMap<>(), ArrayList::new);
  }

  public MultiMap(MultiMap<? extends K, ? extends V> toCopy) {
    this();
    putAllValues(toCopy);
  }

  public MultiMap(Map<K, Collection<V>> map) {
    this(map, ArrayList::new);
  }

  protected MultiMap(Map<K, Collection<V>> map, Supplier<Collection<V>> collectionFactory) {
    myMap = map;
    myCollectionFactory = collectionFactory;
  }

  public static <K, V> MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  public static <K, V> MultiMap<K, V> createSmart() {
    return new MultiMap<>();
  }

  public static <K, V> MultiMap<K, V> createSet() {
    return new MultiMap<>(new HashMap<>(), HashSet::new);
  }

  public static <K, V> MultiMap<K, V> createLinkedSet() {
    return new MultiMap<>(new LinkedHashMap<>(), LinkedHashSet::new);
  }

  protected Collection<V> createCollection() {
    return myCollectionFactory.get();
  }

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> createCollection()).add(value);
  }

  public void putValues(K key, Collection<? extends V> values) {
    myMap.computeIfAbsent(key, k -> createCollection()).addAll(values);
  }

  public void putAllValues(MultiMap<? extends K, ? extends V> from) {
    for (Map.Entry<? extends K, ? extends Collection<? extends V>> entry : from.entrySet()) putValues(entry.getKey(), entry.getValue());
  }

  public void put(K key, Collection<V> values) {
    Collection<V> collection = createCollection();
    collection.addAll(values);
    myMap.put(key, collection);
  }

  public Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values == null ? Collections.emptyList() : values;
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public Collection<V> remove(K key) {
    return myMap.remove(key);
  }

  public boolean remove(K key, V value) {
    Collection<V> values = myMap.get(key);
    if (values == null || !values.remove(value)) return false;
    if (values.isEmpty()) myMap.remove(key);
    return true;
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  public Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  /**
   * A copy made on each call. The platform's values() is a live view over all the collections.
   */
  public Collection<V> values() {
    Collection<V> result = new ArrayList<>();
    for (Collection<V> values : myMap.values()) result.addAll(values);
    return result;
  }

  public boolean isEmpty() {
    for (Collection<V> values : myMap.values()) {
      if (!values.isEmpty()) return false;
    }
    return true;
  }

  public int size() {
    return myMap.size();
  }

  public void clear() {
    myMap.clear();
  }

  public MultiMap<K, V> copy() {
    MultiMap<K, V> copy = new MultiMap<>(myMap instanceof LinkedHashMap ? new LinkedHashMap<>() : new HashMap<>(), myCollectionFactory);
    copy.putAllValues(this);
    return copy;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MultiMap && myMap.equals(((MultiMap<?, ?>)o).myMap);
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
