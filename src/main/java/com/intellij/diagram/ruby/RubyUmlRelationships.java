/*
 * Defines the edge kinds drawn between Ruby classes and modules: inheritance, include, extend and
 * inner class. Each is a RubyDiagramRelationship, which colours labels with the theme foreground
 * and by default draws an open angle arrow at the start. INHERITS and INNER_CLASS override that
 * arrow.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.presentation.DiagramLineType;
import com.intellij.ui.JBColor;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import org.jetbrains.annotations.Nullable;

public final class RubyUmlRelationships {

  /**
   * Builds a V whose tip sits at the origin, with arms reaching 8 units back and 5 units to each
   * side; a new path is made on every call.
   */
  private static Shape getAngleArrow() {
    GeneralPath ACutArrow = new GeneralPath();
    ACutArrow.moveTo(- 8, - 5);
    ACutArrow.lineTo(0, 0);
    ACutArrow.lineTo(- 8, 5);
    return ACutArrow;
  }

  public static final DiagramRelationshipInfo INHERITS = new RubyDiagramRelationship("REALIZATION") {
    @Override
    public Shape getStartArrow() {
      return DELTA;
    }
  };
  /**
   * INCLUDE and EXTEND share the REALIZATION name with INHERITS and differ from it by the dashed
   * line, and EXTEND also by its extends label.
   */
  public static final DiagramRelationshipInfo INCLUDE = new RubyDiagramRelationship("REALIZATION",
                                                                                   DiagramLineType.DASHED);
  public static final DiagramRelationshipInfo EXTEND = new RubyDiagramRelationship("REALIZATION",
                                                                                  DiagramLineType.DASHED, "extends");
  public static final DiagramRelationshipInfo INNER_CLASS = new RubyDiagramRelationship("INNER_CLASS") {
    @Override
    public Shape getStartArrow() {
      return INNER_CLASS_ARROW;
    }
  };

  static class RubyDiagramRelationship extends DiagramRelationshipInfoAdapter {
    RubyDiagramRelationship(String name) {
      super(name);
    }

    RubyDiagramRelationship(String name, @Nullable DiagramLineType lineType, @Nullable String label) {
      super(name, lineType, label);
    }

    RubyDiagramRelationship(String name, DiagramLineType lineType) {
      super(name, lineType);
    }

    public Color getLabelColor() {
      return JBColor.foreground();
    }

    public Shape getStartArrow() {
      return getAngleArrow();
    }

  }
}
