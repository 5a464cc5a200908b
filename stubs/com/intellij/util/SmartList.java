// Stand-in for the host platform's com.intellij.util.SmartList.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;

/** A list; the host's keeps one element without an array, this one is a plain array list. */
public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
    super(1);
  }

  public SmartList(E element) {
    super(1);
    add(element);
  }

  public SmartList(Collection<? extends E> elements) {
    super(elements);
  }

  @SafeVarargs
  public SmartList(E... elements) {
    super(elements.length);
    for (E e : elements) add(e);
  }
}
