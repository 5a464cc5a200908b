// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramEdge.
package com.intellij.diagram;

/** An edge between two nodes, with the relationship it draws. */
public interface DiagramEdge<T> {
  DiagramNode<T> getSource();

  DiagramNode<T> getTarget();

  DiagramRelationshipInfo getRelationship();

  /** The element the edge comes from: its source's element. */
  Object getIdentifyingElement();
}
