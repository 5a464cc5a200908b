// Stand-in for the host platform's com.intellij.util.containers.JBIterable.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** An iterable with filter, map and take-while steps, computed eagerly into a list. */
public class JBIterable<E> implements Iterable<E> {
  private final List<E> myItems;

  protected JBIterable(List<E> items) {
    myItems = items;
  }

  public static <E> JBIterable<E> empty() {
    return new JBIterable<>(new ArrayList<>());
  }

  @SafeVarargs
  public static <E> JBIterable<E> of(E... elements) {
    return new JBIterable<>(new ArrayList<>(Arrays.asList(elements)));
  }

  /**
   * Copies the source now, so later changes to it are not seen; the platform's JBIterable is a
   * lazy view that iterates its source anew each time.
   */
  public static <E> JBIterable<E> from(Iterable<? extends E> iterable) {
    List<E> items = new ArrayList<>();
    if (iterable != null) for (E e : iterable) items.add(e);
    return new JBIterable<>(items);
  }

  public JBIterable<E> filter(Condition<? super E> condition) {
    List<E> result = new ArrayList<>();
    for (E e : myItems) if (condition.value(e)) result.add(e);
    return new JBIterable<>(result);
  }

  public <T> JBIterable<T> filter(Class<T> type) {
    List<T> result = new ArrayList<>();
    for (E e : myItems) if (type.isInstance(e)) result.add(type.cast(e));
    return new JBIterable<>(result);
  }

  /**
   * Applies the function to every element at once; in the platform's lazy JBIterable it runs only
   * as elements are iterated, and again on each pass.
   */
  public <T> JBIterable<T> map(Function<? super E, ? extends T> function) {
    List<T> result = new ArrayList<>();
    for (E e : myItems) result.add(function.fun(e));
    return new JBIterable<>(result);
  }

  public <T> JBIterable<T> flatMap(Function<? super E, ? extends Iterable<? extends T>> function) {
    List<T> result = new ArrayList<>();
    for (E e : myItems) for (T t : function.fun(e)) result.add(t);
    return new JBIterable<>(result);
  }

  /** The non-null results of the function. */
  public <T> JBIterable<T> filterMap(Function<? super E, ? extends T> function) {
    List<T> result = new ArrayList<>();
    for (E e : myItems) {
      T t = function.fun(e);
      if (t != null) result.add(t);
    }
    return new JBIterable<>(result);
  }

  public <T> JBIterable<T> flatten(Function<? super E, ? extends Iterable<? extends T>> function) {
    return flatMap(function);
  }

  public void consumeEach(java.util.function.Consumer<? super E> consumer) {
    for (E e : myItems) consumer.accept(e);
  }

  public <C extends java.util.Collection<? super E>> C addAllTo(C collection) {
    collection.addAll(myItems);
    return collection;
  }

  public JBIterable<E> takeWhile(Condition<? super E> condition) {
    List<E> result = new ArrayList<>();
    for (E e : myItems) {
      if (!condition.value(e)) break;
      result.add(e);
    }
    return new JBIterable<>(result);
  }

  public JBIterable<E> append(Iterable<? extends E> other) {
    List<E> result = new ArrayList<>(myItems);
    for (E e : other) result.add(e);
    return new JBIterable<>(result);
  }

  public E first() {
    return myItems.isEmpty() ? null : myItems.get(0);
  }

  public E last() {
    return myItems.isEmpty() ? null : myItems.get(myItems.size() - 1);
  }

  public E find(Condition<? super E> condition) {
    for (E e : myItems) if (condition.value(e)) return e;
    return null;
  }

  public boolean isEmpty() {
    return myItems.isEmpty();
  }

  public int size() {
    return myItems.size();
  }

  public java.util.Set<E> toSet() {
    return new java.util.LinkedHashSet<>(myItems);
  }

  public List<E> toList() {
    return new ArrayList<>(myItems);
  }

  @Override
  public Iterator<E> iterator() {
    return myItems.iterator();
  }
}
