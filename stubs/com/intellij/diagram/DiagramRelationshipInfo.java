// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramRelationshipInfo.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/** How an edge is drawn: its arrows, line and labels. The arrow shapes point along the x axis to (0, 0). */
public interface DiagramRelationshipInfo {
  Shape NONE = null;
  Shape STANDARD = Arrows.polygon(false, -10, -5, 0, 0, -10, 5, -10, -5);
  Shape DELTA = Arrows.polygon(true, -10, -6, 0, 0, -10, 6);
  Shape WHITE_DELTA = DELTA;
  Shape DIAMOND = Arrows.polygon(true, -16, 0, -8, -5, 0, 0, -8, 5);
  Shape WHITE_DIAMOND = DIAMOND;
  Shape INNER_CLASS_ARROW = new Ellipse2D.Double(-10, -5, 10, 10);

  String getName();

  Shape getStartArrow();

  Shape getEndArrow();

  DiagramLineType getLineType();

  String getLabel();

  String getFromLabel();

  String getToLabel();

  Color getLabelColor();

  final class Arrows {
    private Arrows() {
    }

    static Shape polygon(boolean closed, double... xy) {
      GeneralPath path = new GeneralPath();
      path.moveTo(xy[0], xy[1]);
      for (int i = 2; i < xy.length; i += 2) path.lineTo(xy[i], xy[i + 1]);
      if (closed) path.closePath();
      return path;
    }
  }
}
