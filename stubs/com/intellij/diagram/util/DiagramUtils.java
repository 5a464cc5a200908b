// Stand-in for the Diagrams plug-in: com.intellij.diagram.util.DiagramUtils.
package com.intellij.diagram.util;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;

import java.util.ArrayList;
import java.util.List;

/** Selection in a shown diagram. */
public final class DiagramUtils {
  private DiagramUtils() {
  }

  public static ArrayList<DiagramNode> getSelectedNodes(DiagramBuilder builder) {
    return new ArrayList<>(builder.getSelectedNodes());
  }

  public static List<DiagramEdge> getSelectedEdges(DiagramBuilder builder) {
    return new ArrayList<>(builder.getSelectedEdges());
  }
}
