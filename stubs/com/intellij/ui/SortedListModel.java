// Stand-in for the host platform's com.intellij.ui.SortedListModel.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A list model that keeps its items in the comparator's order. */
public class SortedListModel<T> extends AbstractListModel<T> {
  private final List<T> myItems = new ArrayList<>();
  private final Comparator<? super T> myComparator;

  public SortedListModel(Comparator<? super T> comparator) {
    myComparator = comparator;
  }

  /** Inserts the item at its place; returns its index. */
  public int add(T item) {
    int index = Collections.binarySearch(myItems, item, myComparator);
    if (index < 0) index = -index - 1;
    myItems.add(index, item);
    fireIntervalAdded(this, index, index);
    return index;
  }

  public void addAll(Collection<? extends T> items) {
    for (T item : items) add(item);
  }

  public void remove(T item) {
    int index = myItems.indexOf(item);
    if (index >= 0) remove(index);
  }

  public T remove(int index) {
    T item = myItems.remove(index);
    fireIntervalRemoved(this, index, index);
    return item;
  }

  public void clear() {
    int size = myItems.size();
    myItems.clear();
    if (size > 0) fireIntervalRemoved(this, 0, size - 1);
  }

  public List<T> getItems() {
    return Collections.unmodifiableList(myItems);
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }
}
