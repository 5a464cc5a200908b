// Stand-in for the host platform's com.intellij.util.containers.SortedList.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Comparator;

/** A list kept sorted by a comparator as elements are added. */
public class SortedList<T> extends ArrayList<T> {
  private final Comparator<? super T> myComparator;

  public SortedList(Comparator<? super T> comparator) {
    myComparator = comparator;
  }

  @Override
  public boolean add(T t) {
    int index = 0;
    while (index < size() && myComparator.compare(get(index), t) <= 0) index++;
    super.add(index, t);
    return true;
  }

  @Override
  public boolean addAll(java.util.Collection<? extends T> c) {
    for (T t : c) add(t);
    return !c.isEmpty();
  }

  public Comparator<? super T> getComparator() {
    return myComparator;
  }
}
