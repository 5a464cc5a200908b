// Stand-in for the host platform's com.intellij.codeInsight.dataflow.Semilattice.
package com.intellij.codeInsight.dataflow;

import java.util.ArrayList;

/** How the facts that reach a node from several edges are joined, and when two facts are the same. */
public interface Semilattice<E> {
  E join(ArrayList<E> ins);

  boolean eq(E e1, E e2);
}
