// Stand-in for the host platform's com.intellij.codeInsight.dataflow.Semilattice.
package com.intellij.codeInsight.dataflow;

public class Semilattice<T> {
}
