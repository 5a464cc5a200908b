// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramColorManager.
package com.intellij.diagram;

import java.awt.Color;

/** The colours of a diagram's nodes and edges. */
public class DiagramColorManager {
  public Color getNodeBackground(DiagramBuilder builder, DiagramNode node, Object element, boolean selected) {
    return selected ? new Color(0xD5E1F2) : Color.WHITE;
  }

  public Color getNodeForeground(DiagramBuilder builder, DiagramNode node, Object element, boolean selected) {
    return Color.BLACK;
  }

  public Color getNodeHeaderBackground(DiagramBuilder builder, DiagramNode node, Object element) {
    return new Color(0xE0ECFF);
  }

  public Color getEdgeColor(DiagramBuilder builder, DiagramEdge edge) {
    return Color.GRAY;
  }
}
