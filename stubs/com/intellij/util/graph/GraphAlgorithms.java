// Stand-in for the host platform's com.intellij.util.graph.GraphAlgorithms.
package com.intellij.util.graph;

public class GraphAlgorithms {
}
