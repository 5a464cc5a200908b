// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramRelationshipInfoAdapter.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Color;
import java.awt.Shape;

/** A relationship with a name, a line type and a label, drawn without arrows unless told otherwise. */
public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  private final String myName;
  private final DiagramLineType myLineType;
  private final String myLabel;

  public DiagramRelationshipInfoAdapter(String name) {
    this(name, DiagramLineType.SOLID);
  }

  public DiagramRelationshipInfoAdapter(String name, DiagramLineType lineType) {
    this(name, lineType, null);
  }

  public DiagramRelationshipInfoAdapter(String name, DiagramLineType lineType, String label) {
    myName = name;
    myLineType = lineType == null ? DiagramLineType.SOLID : lineType;
    myLabel = label;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public Shape getStartArrow() {
    return NONE;
  }

  @Override
  public Shape getEndArrow() {
    return NONE;
  }

  @Override
  public DiagramLineType getLineType() {
    return myLineType;
  }

  @Override
  public String getLabel() {
    return myLabel;
  }

  @Override
  public String getFromLabel() {
    return null;
  }

  @Override
  public String getToLabel() {
    return myLabel;
  }

  @Override
  public Color getLabelColor() {
    return Color.BLACK;
  }

  @Override
  public String toString() {
    return myName;
  }
}
