// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramEdgeBase.
package com.intellij.diagram;

/** An edge with its ends, its relationship and the node items it is anchored to. */
public abstract class DiagramEdgeBase<T> implements DiagramEdge<T> {
  private final DiagramNode<T> mySource;
  private final DiagramNode<T> myTarget;
  private final DiagramRelationshipInfo myRelationship;
  private Object mySourceAnchor;
  private Object myTargetAnchor;

  public DiagramEdgeBase(DiagramNode<T> source, DiagramNode<T> target, DiagramRelationshipInfo relationship) {
    mySource = source;
    myTarget = target;
    myRelationship = relationship;
  }

  @Override
  public DiagramNode<T> getSource() {
    return mySource;
  }

  @Override
  public DiagramNode<T> getTarget() {
    return myTarget;
  }

  @Override
  public DiagramRelationshipInfo getRelationship() {
    return myRelationship;
  }

  @Override
  public Object getIdentifyingElement() {
    return mySource.getIdentifyingElement();
  }

  public String getName() {
    return myRelationship == null ? "" : String.valueOf(myRelationship.getLabel());
  }

  public void setSourceAnchor(Object anchor) {
    mySourceAnchor = anchor;
  }

  public void setTargetAnchor(Object anchor) {
    myTargetAnchor = anchor;
  }
}
