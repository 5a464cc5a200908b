// Stand-in for the host platform's com.intellij.util.graph.OutboundSemiGraph.
package com.intellij.util.graph;

import java.util.Collection;
import java.util.Iterator;

/** Nodes and their outgoing edges. */
public interface OutboundSemiGraph<Node> {
  Collection<Node> getNodes();

  Iterator<Node> getOut(Node n);
}
