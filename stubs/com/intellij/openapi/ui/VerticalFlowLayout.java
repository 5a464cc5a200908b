// Stand-in for the host platform's com.intellij.openapi.ui.VerticalFlowLayout.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/** Lays components out top to bottom, each as wide as the container (when filling) or as it wants. */
public class VerticalFlowLayout extends FlowLayout {
  public static final int TOP = 0;
  public static final int MIDDLE = 1;
  public static final int BOTTOM = 2;

  private final boolean myFillHorizontally;
  private final boolean myFillVertically;

  public VerticalFlowLayout() {
    this(TOP, 5, 5, true, false);
  }

  public VerticalFlowLayout(int hGap, int vGap) {
    this(TOP, hGap, vGap, true, false);
  }

  public VerticalFlowLayout(int alignment) {
    this(alignment, 5, 5, true, false);
  }

  public VerticalFlowLayout(boolean fillHorizontally, boolean fillVertically) {
    this(TOP, 5, 5, fillHorizontally, fillVertically);
  }

  public VerticalFlowLayout(int alignment, int hGap, int vGap, boolean fillHorizontally, boolean fillVertically) {
    super(alignment, hGap, vGap);
    myFillHorizontally = fillHorizontally;
    myFillVertically = fillVertically;
  }

  @Override
  public Dimension preferredLayoutSize(Container target) {
    return size(target, true);
  }

  @Override
  public Dimension minimumLayoutSize(Container target) {
    return size(target, false);
  }

  private Dimension size(Container target, boolean preferred) {
    int width = 0, height = 0, visible = 0;
    for (Component c : target.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
      width = Math.max(width, d.width);
      height += d.height;
      visible++;
    }
    Insets insets = target.getInsets();
    return new Dimension(width + insets.left + insets.right + 2 * getHgap(),
                         height + Math.max(0, visible - 1) * getVgap() + insets.top + insets.bottom + 2 * getVgap());
  }

  @Override
  public void layoutContainer(Container target) {
    Insets insets = target.getInsets();
    int width = target.getWidth() - insets.left - insets.right - 2 * getHgap();
    int height = target.getHeight() - insets.top - insets.bottom - 2 * getVgap();
    int preferredHeight = size(target, true).height - insets.top - insets.bottom - 2 * getVgap();
    int y = insets.top + getVgap();
    if (getAlignment() == MIDDLE) y += Math.max(0, (height - preferredHeight) / 2);
    else if (getAlignment() == BOTTOM) y += Math.max(0, height - preferredHeight);
    Component last = null;
    for (Component c : target.getComponents()) if (c.isVisible()) last = c;
    for (Component c : target.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      int h = d.height;
      if (myFillVertically && c == last) h = Math.max(h, insets.top + getVgap() + height - y);
      c.setBounds(insets.left + getHgap(), y, myFillHorizontally ? width : Math.min(d.width, width), h);
      y += h + getVgap();
    }
  }
}
