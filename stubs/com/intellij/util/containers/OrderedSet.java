// Stand-in for the host platform's com.intellij.util.containers.OrderedSet.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** A list without duplicates: it keeps the order of insertion. */
public class OrderedSet<T> extends ArrayList<T> implements Set<T> {
  private final Set<T> mySet = new HashSet<>();

  public OrderedSet() {
  }

  public OrderedSet(Collection<? extends T> source) {
    addAll(source);
  }

  @Override
  public boolean add(T t) {
    return mySet.add(t) && super.add(t);
  }

  @Override
  public void add(int index, T t) {
    if (mySet.add(t)) super.add(index, t);
  }

  @Override
  public boolean addAll(Collection<? extends T> c) {
    boolean changed = false;
    for (T t : c) changed |= add(t);
    return changed;
  }

  @Override
  public boolean contains(Object o) {
    return mySet.contains(o);
  }

  @Override
  public boolean remove(Object o) {
    return mySet.remove(o) && super.remove(o);
  }

  @Override
  public T remove(int index) {
    T t = super.remove(index);
    mySet.remove(t);
    return t;
  }

  @Override
  public void clear() {
    super.clear();
    mySet.clear();
  }

  @Override
  public java.util.Spliterator<T> spliterator() {
    return super.spliterator();
  }
}
