// Stand-in for the host platform's com.intellij.util.Chunk.
package com.intellij.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A group of nodes that depend on each other. */
public class Chunk<Node> {
  private final Set<Node> myNodes;

  public Chunk(Node node) {
    this(Collections.singleton(node));
  }

  public Chunk(Set<Node> nodes) {
    myNodes = new LinkedHashSet<>(nodes);
  }

  public Set<Node> getNodes() {
    return myNodes;
  }

  @Override
  public String toString() {
    return myNodes.toString();
  }
}
