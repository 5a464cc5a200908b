// Stand-in for the host platform's com.intellij.util.containers.Stack.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;

/** A stack over an array list: push and pop at the end. */
public class Stack<T> extends ArrayList<T> {
  public Stack() {
  }

  public Stack(int initialCapacity) {
    super(initialCapacity);
  }

  public Stack(Collection<? extends T> init) {
    super(init);
  }

  public void push(T t) {
    add(t);
  }

  public T peek() {
    if (isEmpty()) throw new java.util.EmptyStackException();
    return get(size() - 1);
  }

  public T pop() {
    if (isEmpty()) throw new java.util.EmptyStackException();
    return remove(size() - 1);
  }

  public boolean empty() {
    return isEmpty();
  }
}
