// Stand-in for the host platform's com.intellij.ui.awt.RelativePoint.
package com.intellij.ui.awt;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

/** A point in a component's coordinates. */
public class RelativePoint {
  private final Component myComponent;
  private final Point myPoint;

  public RelativePoint(Component component, Point point) {
    myComponent = component;
    myPoint = new Point(point);
  }

  public RelativePoint(MouseEvent event) {
    this(event.getComponent(), event.getPoint());
  }

  public RelativePoint(Point screenPoint) {
    this(null, screenPoint);
  }

  public Component getComponent() {
    return myComponent;
  }

  public Point getPoint() {
    return new Point(myPoint);
  }

  public Point getPoint(Component other) {
    if (myComponent == null || other == null) return getPoint();
    return SwingUtilities.convertPoint(myComponent, myPoint, other);
  }

  @Override
  public String toString() {
    return myPoint.x + "," + myPoint.y + " in " + (myComponent == null ? "screen" : myComponent.getClass().getSimpleName());
  }
}
