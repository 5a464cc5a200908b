/*
 * Picks each edge's color from the builder's color scheme by relationship: inheritance uses the
 * generalization color, include and extend share the realization color, and inner class uses the
 * inner-edge color. Any other relationship falls back to the base class.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.diagram.DiagramColors;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.util.ObjectUtils;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class RubyUmlColorManager extends DiagramColorManagerBase {
  @Override
  @NotNull
  public Color getEdgeColor(@NotNull DiagramBuilder builder, @NotNull DiagramEdge edge) {
    ColorKey colorKey = null;

    DiagramRelationshipInfo relationship = edge.getRelationship();
    // Identity comparison, so only the shared constants in RubyUmlRelationships match.
    if (relationship == RubyUmlRelationships.INHERITS) {
      colorKey = DiagramColors.GENERALIZATION_EDGE;
    }
    else if (relationship == RubyUmlRelationships.INCLUDE) {
      colorKey = DiagramColors.REALIZATION_EDGE;
    }
    else if (relationship == RubyUmlRelationships.EXTEND) {
      colorKey = DiagramColors.REALIZATION_EDGE;
    }
    else if (relationship == RubyUmlRelationships.INNER_CLASS) {
      colorKey = DiagramColors.INNER_EDGE;
    }

    if (colorKey != null) {
      // The scheme's color is passed through notNull to keep this method's @NotNull contract.
      return ObjectUtils.notNull(builder.getColorScheme().getColor(colorKey));
    }

    return super.getEdgeColor(builder, edge);
  }
}
