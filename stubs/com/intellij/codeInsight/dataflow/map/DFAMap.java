// Stand-in for the host platform's com.intellij.codeInsight.dataflow.map.DFAMap.
package com.intellij.codeInsight.dataflow.map;

public class DFAMap<T> {
}
