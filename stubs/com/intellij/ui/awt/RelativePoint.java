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

  /** The point on the screen; the component's own point when it is not showing. */
  public Point getScreenPoint() {
    Point point = new Point(myPoint);
    if (myComponent != null && myComponent.isShowing()) SwingUtilities.convertPointToScreen(point, myComponent);
    return point;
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
