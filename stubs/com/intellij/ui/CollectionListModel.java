// Stand-in for the host platform's com.intellij.ui.CollectionListModel.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** A list model over a list of items. */
public class CollectionListModel<T> extends AbstractListModel<T> {
  private final List<T> myItems;

  public CollectionListModel() {
    myItems = new ArrayList<>();
  }

  public CollectionListModel(Collection<? extends T> items) {
    myItems = new ArrayList<>(items);
  }

  @SafeVarargs
  public CollectionListModel(T... items) {
    myItems = new ArrayList<>(Arrays.asList(items));
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }

  public void add(T item) {
    myItems.add(item);
    fireIntervalAdded(this, myItems.size() - 1, myItems.size() - 1);
  }

  public void add(int index, T item) {
    myItems.add(index, item);
    fireIntervalAdded(this, index, index);
  }

  public void add(List<? extends T> items) {
    if (items.isEmpty()) return;
    int start = myItems.size();
    myItems.addAll(items);
    fireIntervalAdded(this, start, myItems.size() - 1);
  }

  public void addAll(int index, List<? extends T> items) {
    if (items.isEmpty()) return;
    myItems.addAll(index, items);
    fireIntervalAdded(this, index, index + items.size() - 1);
  }

  public T remove(int index) {
    T item = myItems.remove(index);
    fireIntervalRemoved(this, index, index);
    return item;
  }

  public void remove(T item) {
    int index = myItems.indexOf(item);
    if (index >= 0) remove(index);
  }

  public void removeAll() {
    int size = myItems.size();
    myItems.clear();
    if (size > 0) fireIntervalRemoved(this, 0, size - 1);
  }

  public void replaceAll(List<? extends T> items) {
    removeAll();
    add(items);
  }

  public void setElementAt(T item, int index) {
    myItems.set(index, item);
    fireContentsChanged(this, index, index);
  }

  public boolean contains(T item) {
    return myItems.contains(item);
  }

  public boolean isEmpty() {
    return myItems.isEmpty();
  }

  public List<T> getItems() {
    // A copy here, so later changes to the model don't show in it, unlike the platform's, which
    // returns a read-only view of the items.
    return new ArrayList<>(myItems);
  }

  protected List<T> getInternalList() {
    return myItems;
  }
}
