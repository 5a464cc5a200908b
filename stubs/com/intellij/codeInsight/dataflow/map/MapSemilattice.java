// Stand-in for the host platform's com.intellij.codeInsight.dataflow.map.MapSemilattice.
package com.intellij.codeInsight.dataflow.map;

public interface MapSemilattice<T> {
}
