// Stand-in for the host platform's com.intellij.util.containers.Queue.
package com.intellij.util.containers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** A first-in first-out queue. */
public class Queue<T> {
  private final ArrayDeque<T> myItems;

  public Queue(int initialCapacity) {
    myItems = new ArrayDeque<>(Math.max(1, initialCapacity));
  }

  public void addLast(T t) {
    myItems.addLast(t);
  }

  public T pullFirst() {
    return myItems.removeFirst();
  }

  public T peekFirst() {
    return myItems.peekFirst();
  }

  public boolean isEmpty() {
    return myItems.isEmpty();
  }

  public int size() {
    return myItems.size();
  }

  public void clear() {
    myItems.clear();
  }

  public List<T> toList() {
    return new ArrayList<>(myItems);
  }
}
