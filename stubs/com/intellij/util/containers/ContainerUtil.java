// Stand-in for the host platform's com.intellij.util.containers.ContainerUtil.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Function;
import com.intellij.util.Processor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** Collection helpers. */
public class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }

  @SafeVarargs
  public static <T> ArrayList<T> newArrayList(T... elements) {
    return new ArrayList<>(Arrays.asList(elements));
  }

  public static <T> ArrayList<T> newArrayList(Iterable<? extends T> elements) {
    ArrayList<T> result = new ArrayList<>();
    for (T t : elements) result.add(t);
    return result;
  }

  @SafeVarargs
  public static <T> HashSet<T> newHashSet(T... elements) {
    return new HashSet<>(Arrays.asList(elements));
  }

  public static <T> HashSet<T> newHashSet(Collection<? extends T> elements) {
    return new HashSet<>(elements);
  }

  @SafeVarargs
  public static <T> Set<T> newLinkedHashSet(T... elements) {
    return new LinkedHashSet<>(Arrays.asList(elements));
  }

  public static <K, V> Map<K, V> newHashMap(List<? extends K> keys, List<? extends V> values) {
    Map<K, V> result = new HashMap<>();
    for (int i = 0; i < keys.size(); i++) result.put(keys.get(i), values.get(i));
    return result;
  }

  @SafeVarargs
  public static <K, V> Map<K, V> newHashMap(Pair<? extends K, ? extends V>... entries) {
    Map<K, V> result = new HashMap<>();
    for (Pair<? extends K, ? extends V> entry : entries) result.put(entry.first, entry.second);
    return result;
  }

  @SafeVarargs
  public static <T> Set<T> set(T... elements) {
    return newHashSet(elements);
  }

  @SafeVarargs
  public static <T> T[] ar(T... elements) {
    return elements;
  }

  @SafeVarargs
  public static <T> List<T> immutableList(T... elements) {
    return Collections.unmodifiableList(Arrays.asList(elements.clone()));
  }

  public static <T> List<T> immutableList(List<? extends T> list) {
    return Collections.unmodifiableList(new ArrayList<>(list));
  }

  public static <T> List<T> immutableSingletonList(T element) {
    return Collections.singletonList(element);
  }

  @SafeVarargs
  public static <T> Set<T> immutableSet(T... elements) {
    return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
  }

  public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
    return new ConcurrentHashMap<>();
  }

  public static <T> Set<T> newConcurrentSet() {
    return ConcurrentHashMap.newKeySet();
  }

  public static <T> List<T> createLockFreeCopyOnWriteList() {
    return new CopyOnWriteArrayList<>();
  }

  public static <T> List<T> createConcurrentList() {
    return new CopyOnWriteArrayList<>();
  }

  /**
   * Entries are held by strong references in this stub, so none is ever dropped; the host's map
   * holds its entries softly, so the garbage collector may clear them under memory pressure.
   */
  public static <K, V> ConcurrentMap<K, V> createConcurrentSoftMap() {
    return new ConcurrentHashMap<>();
  }

  /**
   * Values are held strongly here, unlike the host's map, whose values are soft references that
   * the collector may clear.
   */
  public static <K, V> ConcurrentMap<K, V> createConcurrentSoftValueMap() {
    return new ConcurrentHashMap<>();
  }

  /**
   * Keys and values are both strong references in this stub; the host holds keys weakly and values
   * softly, so its entries can vanish after a collection.
   */
  public static <K, V> ConcurrentMap<K, V> createConcurrentWeakKeySoftValueMap() {
    return new ConcurrentHashMap<>();
  }

  /**
   * Keys are held strongly in this stub, unlike the host's map, whose keys are weak references, so
   * its entries go once a key is no longer reachable elsewhere.
   */
  public static <K, V> ConcurrentMap<K, V> createConcurrentWeakMap() {
    // computeIfAbsent may be entered again from its own function (a type computed while another is):
    // it computes outside the map's lock, as ConcurrentMap's plain form does, and keeps the first value put
    return new ConcurrentHashMap<>() {
      @Override
      public V computeIfAbsent(K key, java.util.function.Function<? super K, ? extends V> function) {
        V value = get(key);
        if (value != null) return value;
        V computed = function.apply(key);
        if (computed == null) return null;
        V previous = putIfAbsent(key, computed);
        return previous != null ? previous : computed;
      }
    };
  }

  public static <T> Set<T> createWeakSet() {
    return Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
  }

  public static <T> List<T> createMaybeSingletonList(T element) {
    return element == null ? Collections.emptyList() : Collections.singletonList(element);
  }

  public static <T> Set<T> createMaybeSingletonSet(T element) {
    return element == null ? Collections.emptySet() : Collections.singleton(element);
  }

  public static <T> T getFirstItem(Collection<? extends T> items) {
    return getFirstItem(items, null);
  }

  public static <T> T getFirstItem(Collection<? extends T> items, T defaultResult) {
    return items == null || items.isEmpty() ? defaultResult : items.iterator().next();
  }

  public static <T> T getFirstItem(List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(0);
  }

  public static <T> List<T> getFirstItems(List<T> items, int maxItems) {
    return items.subList(0, Math.min(maxItems, items.size()));
  }

  public static <T> T getLastItem(List<? extends T> list) {
    return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
  }

  public static <T> T getOnlyItem(Collection<? extends T> items) {
    return items.size() == 1 ? items.iterator().next() : null;
  }

  public static <T> T getOrElse(List<? extends T> list, int index, T defaultValue) {
    return index >= 0 && index < list.size() ? list.get(index) : defaultValue;
  }

  public static <K, V> V getOrCreate(Map<K, V> map, K key, Supplier<? extends V> factory) {
    V value = map.get(key);
    if (value == null) {
      value = factory.get();
      map.put(key, value);
    }
    return value;
  }

  public static <T> boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static <T> List<T> notNullize(List<T> list) {
    return list == null ? Collections.emptyList() : list;
  }

  public static <T> Set<T> notNullize(Set<T> set) {
    return set == null ? Collections.emptySet() : set;
  }

  public static <T> Collection<T> notNullize(Collection<T> collection) {
    return collection == null ? Collections.emptyList() : collection;
  }

  public static <T, V> List<V> map(Collection<? extends T> items, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(items.size());
    for (T t : items) result.add(mapping.fun(t));
    return result;
  }

  public static <T, V> List<V> map(Iterable<? extends T> items, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : items) result.add(mapping.fun(t));
    return result;
  }

  public static <T, V> List<V> map(T[] items, Function<? super T, ? extends V> mapping) {
    return map(Arrays.asList(items), mapping);
  }

  public static <T, V> List<V> map2List(T[] items, Function<? super T, ? extends V> mapping) {
    return map(Arrays.asList(items), mapping);
  }

  public static <T, V> List<V> map2List(Collection<? extends T> items, Function<? super T, ? extends V> mapping) {
    return map(items, mapping);
  }

  public static <T, V> Set<V> map2Set(Collection<? extends T> items, Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T t : items) result.add(mapping.fun(t));
    return result;
  }

  public static <T, V> Set<V> map2Set(T[] items, Function<? super T, ? extends V> mapping) {
    return map2Set(Arrays.asList(items), mapping);
  }

  public static <T, V> Set<V> map2SetNotNull(Collection<? extends T> items, Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T t : items) {
      V v = mapping.fun(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T, K, V> Map<K, V> map2Map(Collection<? extends T> items, Function<? super T, ? extends Pair<? extends K, ? extends V>> mapping) {
    Map<K, V> result = new LinkedHashMap<>();
    for (T t : items) {
      Pair<? extends K, ? extends V> pair = mapping.fun(t);
      result.put(pair.first, pair.second);
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T, V> V[] map2Array(Collection<? extends T> items, Class<V> type, Function<? super T, ? extends V> mapping) {
    V[] result = (V[])Array.newInstance(type, items.size());
    int i = 0;
    for (T t : items) result[i++] = mapping.fun(t);
    return result;
  }

  public static <T, V> V[] map2Array(Collection<? extends T> items, V[] to, Function<? super T, ? extends V> mapping) {
    V[] result = items.size() <= to.length ? to : java.util.Arrays.copyOf(to, items.size());
    int i = 0;
    for (T t : items) result[i++] = mapping.fun(t);
    return result;
  }

  @SafeVarargs
  public static <T> Set<T> union(Set<? extends T>... sets) {
    Set<T> result = new LinkedHashSet<>();
    for (Set<? extends T> set : sets) result.addAll(set);
    return result;
  }

  public static <T> Set<T> union(Collection<? extends T> a, Collection<? extends T> b) {
    Set<T> result = new LinkedHashSet<>(a);
    result.addAll(b);
    return result;
  }

  public static <T, V> V[] map2Array(T[] items, Class<V> type, Function<? super T, ? extends V> mapping) {
    return map2Array(Arrays.asList(items), type, mapping);
  }

  public static <T, V> List<V> mapNotNull(Collection<? extends T> items, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : items) {
      V v = mapping.fun(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T, V> List<V> mapNotNull(T[] items, Function<? super T, ? extends V> mapping) {
    return mapNotNull(Arrays.asList(items), mapping);
  }

  /** The entries whose keys the condition accepts, in the map's order. */
  public static <K, V> Map<K, V> filter(Map<K, ? extends V> map, Condition<? super K> keyFilter) {
    Map<K, V> result = new java.util.LinkedHashMap<>();
    for (Map.Entry<K, ? extends V> entry : map.entrySet()) {
      if (keyFilter.value(entry.getKey())) result.put(entry.getKey(), entry.getValue());
    }
    return result;
  }

  public static <T> List<T> filter(Collection<? extends T> items, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : items) {
      if (condition.value(t)) result.add(t);
    }
    return result;
  }

  public static <T> List<T> filter(T[] items, Condition<? super T> condition) {
    return filter(Arrays.asList(items), condition);
  }

  public static <T> List<T> filterIsInstance(Collection<?> items, Class<? extends T> type) {
    List<T> result = new ArrayList<>();
    for (Object o : items) {
      if (type.isInstance(o)) result.add(type.cast(o));
    }
    return result;
  }

  public static <T> List<T> filterIsInstance(Object[] items, Class<? extends T> type) {
    return filterIsInstance(Arrays.asList(items), type);
  }

  public static <T> T find(Iterable<? extends T> items, Condition<? super T> condition) {
    for (T t : items) {
      if (condition.value(t)) return t;
    }
    return null;
  }

  public static <T> T find(T[] items, Condition<? super T> condition) {
    return find(Arrays.asList(items), condition);
  }

  public static <T, U extends T> U findInstance(Iterable<? extends T> items, Class<? extends U> type) {
    for (T t : items) {
      if (type.isInstance(t)) return type.cast(t);
    }
    return null;
  }

  public static <T, U extends T> U findInstance(T[] items, Class<? extends U> type) {
    return findInstance(Arrays.asList(items), type);
  }

  public static <T> int indexOf(List<? extends T> list, Condition<? super T> condition) {
    for (int i = 0; i < list.size(); i++) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

  public static <T> int lastIndexOf(List<? extends T> list, Condition<? super T> condition) {
    for (int i = list.size() - 1; i >= 0; i--) {
      if (condition.value(list.get(i))) return i;
    }
    return -1;
  }

  public static <T> boolean exists(Iterable<? extends T> items, Condition<? super T> condition) {
    return find(items, condition) != null;
  }

  public static <T> boolean or(Iterable<? extends T> items, Condition<? super T> condition) {
    for (T t : items) {
      if (condition.value(t)) return true;
    }
    return false;
  }

  public static <T> boolean or(T[] items, Condition<? super T> condition) {
    return or(Arrays.asList(items), condition);
  }

  public static <T> boolean and(Iterable<? extends T> items, Condition<? super T> condition) {
    for (T t : items) {
      if (!condition.value(t)) return false;
    }
    return true;
  }

  public static <T> boolean and(T[] items, Condition<? super T> condition) {
    return and(Arrays.asList(items), condition);
  }

  public static <T> int count(Iterable<? extends T> items, Condition<? super T> condition) {
    int count = 0;
    for (T t : items) {
      if (condition.value(t)) count++;
    }
    return count;
  }

  public static <T> boolean process(Iterable<? extends T> items, Processor<? super T> processor) {
    for (T t : items) {
      if (!processor.process(t)) return false;
    }
    return true;
  }

  public static <T> boolean process(T[] items, Processor<? super T> processor) {
    return process(Arrays.asList(items), processor);
  }

  public static <T> void addIfNotNull(Collection<? super T> result, T element) {
    if (element != null) result.add(element);
  }

  @SafeVarargs
  public static <T, C extends Collection<? super T>> C addAll(C collection, T... elements) {
    Collections.addAll(collection, elements);
    return collection;
  }

  public static <T, C extends Collection<? super T>> C addAll(C collection, Iterable<? extends T> elements) {
    for (T t : elements) collection.add(t);
    return collection;
  }

  public static <T> List<T> concat(List<? extends T> a, List<? extends T> b) {
    List<T> result = new ArrayList<>(a.size() + b.size());
    result.addAll(a);
    result.addAll(b);
    return result;
  }

  @SafeVarargs
  public static <T> List<T> concat(List<? extends T>... lists) {
    List<T> result = new ArrayList<>();
    for (List<? extends T> list : lists) result.addAll(list);
    return result;
  }

  public static <T> Iterable<T> concat(Iterable<? extends T> a, Iterable<? extends T> b) {
    List<T> result = new ArrayList<>();
    for (T t : a) result.add(t);
    for (T t : b) result.add(t);
    return result;
  }

  public static <T> List<T> flatten(Collection<? extends Collection<? extends T>> collections) {
    List<T> result = new ArrayList<>();
    for (Collection<? extends T> c : collections) result.addAll(c);
    return result;
  }

  public static <T> List<T> prepend(List<? extends T> list, T element) {
    List<T> result = new ArrayList<>(list.size() + 1);
    result.add(element);
    result.addAll(list);
    return result;
  }

  public static <T> List<T> append(List<? extends T> list, T element) {
    List<T> result = new ArrayList<>(list);
    result.add(element);
    return result;
  }

  public static <T> List<T> reverse(List<? extends T> list) {
    List<T> result = new ArrayList<>(list);
    Collections.reverse(result);
    return result;
  }

  public static <T> List<T> subList(List<T> list, int from) {
    return list.subList(Math.min(from, list.size()), list.size());
  }

  public static <T> List<T> skipNulls(Collection<? extends T> items) {
    List<T> result = new ArrayList<>();
    for (T t : items) {
      if (t != null) result.add(t);
    }
    return result;
  }

  public static <T> Collection<T> subtract(Collection<? extends T> from, Collection<? extends T> what) {
    Set<T> remove = new HashSet<>(what);
    List<T> result = new ArrayList<>();
    for (T t : from) {
      if (!remove.contains(t)) result.add(t);
    }
    return result;
  }

  public static <T> Set<T> subtract(Set<? extends T> from, Set<? extends T> what) {
    Set<T> result = new LinkedHashSet<>(from);
    result.removeAll(what);
    return result;
  }

  public static <T> List<T> collect(Iterator<? extends T> iterator) {
    List<T> result = new ArrayList<>();
    while (iterator.hasNext()) result.add(iterator.next());
    return result;
  }

  public static <T extends Comparable<? super T>> List<T> sorted(Collection<? extends T> items) {
    List<T> result = new ArrayList<>(items);
    Collections.sort(result);
    return result;
  }

  public static <T> List<T> sorted(Collection<? extends T> items, Comparator<? super T> comparator) {
    List<T> result = new ArrayList<>(items);
    result.sort(comparator);
    return result;
  }

  public static <T extends Comparable<? super T>> void sort(List<T> list) {
    Collections.sort(list);
  }

  public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
    list.sort(comparator);
  }

  public static <T> boolean startsWith(List<? extends T> list, List<? extends T> prefix) {
    return list.size() >= prefix.size() && list.subList(0, prefix.size()).equals(prefix);
  }

  public static <T extends Comparable<? super T>> int compareLexicographically(List<? extends T> a, List<? extends T> b) {
    for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
      int c = a.get(i).compareTo(b.get(i));
      if (c != 0) return c;
    }
    return Integer.compare(a.size(), b.size());
  }

  public static <T> T[] toArray(Collection<? extends T> collection, T[] array) {
    return collection.toArray(array);
  }

  public static <T> Iterator<T> concatIterators(Iterator<? extends T> a, Iterator<? extends T> b) {
    return new Iterator<T>() {
      @Override
      public boolean hasNext() {
        return a.hasNext() || b.hasNext();
      }

      @Override
      public T next() {
        return a.hasNext() ? a.next() : b.next();
      }
    };
  }
}
