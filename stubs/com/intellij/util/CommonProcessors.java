// Stand-in for the host platform's com.intellij.util.CommonProcessors.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CommonProcessors {
  /** Collects every value. */
  public static class CollectProcessor<T> implements Processor<T> {
    private final Collection<T> myCollection;

    public CollectProcessor() {
      this(new ArrayList<>());
    }

    public CollectProcessor(Collection<T> collection) {
      myCollection = collection;
    }

    @Override
    public boolean process(T t) {
      if (accept(t)) myCollection.add(t);
      return true;
    }

    protected boolean accept(T t) {
      return true;
    }

    public Collection<T> getResults() {
      return myCollection;
    }

    @SuppressWarnings("unchecked")
    public T[] toArray(T[] a) {
      return myCollection.toArray(a);
    }
  }

  /** Hands on each value once. */
  public static class UniqueProcessor<T> implements Processor<T> {
    private final Set<T> mySeen = new HashSet<>();
    private final Processor<? super T> myDelegate;

    public UniqueProcessor(Processor<? super T> delegate) {
      myDelegate = delegate;
    }

    @Override
    public boolean process(T t) {
      synchronized (mySeen) {
        if (!mySeen.add(t)) return true;
      }
      return myDelegate.process(t);
    }
  }

  /** Stops at the first value that it accepts. */
  public abstract static class FindProcessor<T> implements Processor<T> {
    private T myValue;
    private boolean myFound;

    public T getFoundValue() {
      return myValue;
    }

    public T reset() {
      T value = myValue;
      myValue = null;
      myFound = false;
      return value;
    }

    @Override
    public boolean process(T t) {
      if (accept(t)) {
        myValue = t;
        myFound = true;
        return false;
      }
      return true;
    }

    protected abstract boolean accept(T t);
  }

  public static class FindFirstProcessor<T> extends FindProcessor<T> {
    @Override
    protected boolean accept(T t) {
      return true;
    }
  }

  @SuppressWarnings("unchecked")
  public static <T> Processor<T> alwaysTrue() {
    return t -> true;
  }

  public static <T> Processor<T> alwaysFalse() {
    return t -> false;
  }
}
