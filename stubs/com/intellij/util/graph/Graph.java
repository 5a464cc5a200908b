// Stand-in for the host platform's com.intellij.util.graph.Graph.
package com.intellij.util.graph;

public interface Graph<T> {
}
