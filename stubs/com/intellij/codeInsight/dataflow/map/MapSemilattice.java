// Stand-in for the host platform's com.intellij.codeInsight.dataflow.map.MapSemilattice.
package com.intellij.codeInsight.dataflow.map;

import com.intellij.codeInsight.dataflow.Semilattice;

/** A semilattice over maps of facts. */
public interface MapSemilattice<V> extends Semilattice<DFAMap<V>> {
}
