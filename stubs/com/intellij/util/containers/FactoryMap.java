// Stand-in for the host platform's com.intellij.util.containers.FactoryMap.
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/** A map whose missing values are made by a function on first get. */
public class FactoryMap<K, V> extends HashMap<K, V> {
  private final Function<? super K, ? extends V> myFactory;

  private FactoryMap(Function<? super K, ? extends V> factory) {
    myFactory = factory;
  }

  public static <K, V> Map<K, V> create(Function<? super K, ? extends V> computeValue) {
    return new FactoryMap<>(computeValue);
  }

  public static <K, V> Map<K, V> createMap(Function<? super K, ? extends V> computeValue) {
    return create(computeValue);
  }

  @Override
  @SuppressWarnings("unchecked")
  public V get(Object key) {
    if (!containsKey(key)) {
      V value = myFactory.apply((K)key);
      put((K)key, value);
      return value;
    }
    return super.get(key);
  }
}
