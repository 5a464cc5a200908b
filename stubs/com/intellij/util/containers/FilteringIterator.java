// Stand-in for the host platform's com.intellij.util.containers.FilteringIterator.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates the elements of another iterator that a condition accepts. */
public class FilteringIterator<Dom, E extends Dom> implements Iterator<E> {
  private final Iterator<? extends Dom> myDelegate;
  private final Condition<? super Dom> myCondition;
  private Dom myNext;
  private boolean myHasNext;

  public FilteringIterator(Iterator<? extends Dom> delegate, Condition<? super Dom> condition) {
    myDelegate = delegate;
    myCondition = condition;
  }

  public static <T> Condition<T> instanceOf(Class<?> type) {
    return type::isInstance;
  }

  @Override
  public boolean hasNext() {
    while (!myHasNext && myDelegate.hasNext()) {
      Dom next = myDelegate.next();
      if (myCondition.value(next)) {
        myNext = next;
        myHasNext = true;
      }
    }
    return myHasNext;
  }

  @Override
  @SuppressWarnings("unchecked")
  public E next() {
    if (!hasNext()) throw new NoSuchElementException();
    myHasNext = false;
    return (E)myNext;
  }
}
