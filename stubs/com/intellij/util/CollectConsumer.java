// Stand-in for the host platform's com.intellij.util.CollectConsumer.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;

public class CollectConsumer<T> implements Consumer<T> {
  private final Collection<T> myResult;

  public CollectConsumer() {
    this(new ArrayList<>());
  }

  public CollectConsumer(Collection<T> result) {
    myResult = result;
  }

  @Override
  public void consume(T t) {
    myResult.add(t);
  }

  public Collection<T> getResult() {
    return myResult;
  }
}
