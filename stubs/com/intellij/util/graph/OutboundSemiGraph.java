// Stand-in for the host platform's com.intellij.util.graph.OutboundSemiGraph.
package com.intellij.util.graph;

public class OutboundSemiGraph<T> {
}
