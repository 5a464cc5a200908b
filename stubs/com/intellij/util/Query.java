// Stand-in for the host platform's com.intellij.util.Query.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** The results of a search, produced on demand by handing each to a processor. */
public interface Query<Result> extends Iterable<Result> {
  boolean forEach(Processor<? super Result> consumer);

  default Collection<Result> findAll() {
    Collection<Result> result = new ArrayList<>();
    forEach(r -> {
      result.add(r);
      return true;
    });
    return result;
  }

  default Result findFirst() {
    Object[] first = new Object[1];
    forEach(r -> {
      first[0] = r;
      return false;
    });
    @SuppressWarnings("unchecked") Result r = (Result)first[0];
    return r;
  }

  default Result[] toArray(Result[] a) {
    return findAll().toArray(a);
  }

  default boolean anyMatch(java.util.function.Predicate<? super Result> predicate) {
    return !forEach(r -> !predicate.test(r));
  }

  @Override
  default Iterator<Result> iterator() {
    return findAll().iterator();
  }
}
