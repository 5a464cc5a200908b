// Stand-in for the host platform's com.intellij.ui.icons.RowIcon.
package com.intellij.ui.icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Arrays;

/** Icons painted side by side, aligned on the row's height. */
public class RowIcon implements Icon {
  public enum Alignment { TOP, CENTER, BOTTOM }

  private final Icon[] myIcons;
  private final Alignment myAlignment;

  public RowIcon(int iconCount) {
    this(iconCount, Alignment.TOP);
  }

  public RowIcon(int iconCount, Alignment alignment) {
    myIcons = new Icon[iconCount];
    myAlignment = alignment;
  }

  public RowIcon(Icon... icons) {
    this(icons.length);
    System.arraycopy(icons, 0, myIcons, 0, icons.length);
  }

  public void setIcon(Icon icon, int index) {
    myIcons[index] = icon;
  }

  public Icon getIcon(int index) {
    return myIcons[index];
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    int height = getIconHeight();
    int left = x;
    for (Icon icon : myIcons) {
      if (icon == null) continue;
      int top = switch (myAlignment) {
        case TOP -> y;
        case CENTER -> y + (height - icon.getIconHeight()) / 2;
        case BOTTOM -> y + height - icon.getIconHeight();
      };
      icon.paintIcon(c, g, left, top);
      left += icon.getIconWidth();
    }
  }

  @Override
  public int getIconWidth() {
    int width = 0;
    for (Icon icon : myIcons) if (icon != null) width += icon.getIconWidth();
    return width;
  }

  @Override
  public int getIconHeight() {
    int height = 0;
    for (Icon icon : myIcons) if (icon != null) height = Math.max(height, icon.getIconHeight());
    return height;
  }

  @Override
  public String toString() {
    return "RowIcon" + Arrays.toString(myIcons);
  }
}
