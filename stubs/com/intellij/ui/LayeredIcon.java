// Stand-in for the host platform's com.intellij.ui.LayeredIcon.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Arrays;

/** Icons painted one over the other, each at its own offset. */
public class LayeredIcon implements Icon {
  private final Icon[] myIcons;
  private final int[] myHShifts;
  private final int[] myVShifts;

  public LayeredIcon(int layerCount) {
    myIcons = new Icon[layerCount];
    myHShifts = new int[layerCount];
    myVShifts = new int[layerCount];
  }

  public LayeredIcon(Icon... icons) {
    this(icons.length);
    for (int i = 0; i < icons.length; i++) setIcon(icons[i], i);
  }

  public static LayeredIcon create(Icon backgroundIcon, Icon foregroundIcon) {
    return new LayeredIcon(backgroundIcon, foregroundIcon);
  }

  public void setIcon(Icon icon, int layer) {
    setIcon(icon, layer, 0, 0);
  }

  public void setIcon(Icon icon, int layer, int hShift, int vShift) {
    myIcons[layer] = icon;
    myHShifts[layer] = hShift;
    myVShifts[layer] = vShift;
  }

  public Icon getIcon(int layer) {
    return myIcons[layer];
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    int left = left(), top = top();
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) myIcons[i].paintIcon(c, g, x + myHShifts[i] - left, y + myVShifts[i] - top);
    }
  }

  private int left() {
    int left = 0;
    for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) left = Math.min(left, myHShifts[i]);
    return left;
  }

  private int top() {
    int top = 0;
    for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) top = Math.min(top, myVShifts[i]);
    return top;
  }

  @Override
  public int getIconWidth() {
    int right = 0;
    for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) right = Math.max(right, myHShifts[i] + myIcons[i].getIconWidth());
    return right - left();
  }

  @Override
  public int getIconHeight() {
    int bottom = 0;
    for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) bottom = Math.max(bottom, myVShifts[i] + myIcons[i].getIconHeight());
    return bottom - top();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LayeredIcon other && Arrays.equals(myIcons, other.myIcons) && Arrays.equals(myHShifts, other.myHShifts)
           && Arrays.equals(myVShifts, other.myVShifts);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(myIcons);
  }

  @Override
  public String toString() {
    return "LayeredIcon" + Arrays.toString(myIcons);
  }
}
