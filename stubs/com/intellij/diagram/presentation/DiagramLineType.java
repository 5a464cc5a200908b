// Stand-in for the Diagrams plug-in: com.intellij.diagram.presentation.DiagramLineType.
package com.intellij.diagram.presentation;

/** How an edge's line is drawn. */
public enum DiagramLineType {
  SOLID, DASHED, DOTTED, DASHED_DOTTED
}
