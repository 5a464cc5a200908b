// Stand-in for the host platform's com.intellij.ui.components.panels.HorizontalLayout.
package com.intellij.ui.components.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/** Lays components out left to right at their preferred widths, with a gap between them. */
public class HorizontalLayout implements LayoutManager2 {
  public static final String LEFT = "LEFT";
  public static final String CENTER = "CENTER";
  public static final String RIGHT = "RIGHT";

  private final int myGap;

  public HorizontalLayout(int gap) {
    myGap = gap;
  }

  /**
   * Constraints are ignored in this stub, so components added as CENTER or RIGHT still line up
   * from the left in the order they were added. The host's layout sorts components into LEFT,
   * CENTER and RIGHT groups by this constraint.
   */
  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return size(parent, true);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return size(parent, false);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  private Dimension size(Container parent, boolean preferred) {
    int width = 0, height = 0, count = 0;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
      width += d.width;
      height = Math.max(height, d.height);
      count++;
    }
    Insets insets = parent.getInsets();
    return new Dimension(width + Math.max(0, count - 1) * myGap + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int height = parent.getHeight() - insets.top - insets.bottom;
    int x = insets.left;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      c.setBounds(x, insets.top + (height - Math.min(height, d.height)) / 2, d.width, Math.min(height, d.height));
      x += d.width + myGap;
    }
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  @Override
  public void invalidateLayout(Container target) {
  }
}
