// Stand-in for the host platform's com.intellij.codeInsight.dataflow.map.DfaMapInstance.
package com.intellij.codeInsight.dataflow.map;

import com.intellij.codeInsight.dataflow.DfaInstance;

/** A data flow analysis whose facts are maps by name. */
public interface DfaMapInstance<V> extends DfaInstance<DFAMap<V>> {
}
