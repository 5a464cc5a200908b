// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramColors.
package com.intellij.diagram;

import com.intellij.openapi.editor.colors.ColorKey;

/** The colour keys of diagram edges in the colour scheme. */
public final class DiagramColors {
  public static final ColorKey GENERALIZATION_EDGE = ColorKey.createColorKey("DIAGRAM_GENERALIZATION_EDGE");
  public static final ColorKey REALIZATION_EDGE = ColorKey.createColorKey("DIAGRAM_REALIZATION_EDGE");
  public static final ColorKey INNER_EDGE = ColorKey.createColorKey("DIAGRAM_INNER_EDGE");

  private DiagramColors() {
  }
}
