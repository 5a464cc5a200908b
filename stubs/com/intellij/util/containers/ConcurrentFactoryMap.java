// Stand-in for the host platform's com.intellij.util.containers.ConcurrentFactoryMap.
package com.intellij.util.containers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.function.Supplier;

/** A concurrent map whose missing values are made by a function on first get. */
public class ConcurrentFactoryMap<K, V> extends ConcurrentHashMap<K, V> {
  private final Function<? super K, ? extends V> myFactory;

  private ConcurrentFactoryMap(Function<? super K, ? extends V> factory) {
    myFactory = factory;
  }

  public static <K, V> ConcurrentMap<K, V> createMap(Function<? super K, ? extends V> computeValue) {
    return new ConcurrentFactoryMap<>(computeValue);
  }

  /**
   * This stub ignores mapCreator and always returns a plain concurrent hash map, whereas the host
   * stores the made values in the map that the supplier creates.
   */
  public static <K, V> ConcurrentMap<K, V> create(Function<? super K, ? extends V> computeValue, Supplier<? extends ConcurrentMap<K, V>> mapCreator) {
    return new ConcurrentFactoryMap<>(computeValue);
  }

  @Override
  @SuppressWarnings("unchecked")
  public V get(Object key) {
    V value = super.get(key);
    if (value == null) {
      value = myFactory.apply((K)key);
      if (value != null) {
        V old = putIfAbsent((K)key, value);
        if (old != null) value = old;
      }
    }
    return value;
  }
}
