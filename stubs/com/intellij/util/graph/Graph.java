// Stand-in for the host platform's com.intellij.util.graph.Graph.
package com.intellij.util.graph;

import java.util.Iterator;

/** Nodes with their incoming and outgoing edges. */
public interface Graph<Node> extends OutboundSemiGraph<Node> {
  Iterator<Node> getIn(Node n);
}
