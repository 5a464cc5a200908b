// Stand-in for the host platform's com.intellij.codeInsight.dataflow.map.DfaMapInstance.
package com.intellij.codeInsight.dataflow.map;

public interface DfaMapInstance<T> {
}
