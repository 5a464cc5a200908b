// Stand-in for the host platform's com.intellij.util.IconUtil.
package com.intellij.util;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class IconUtil {
  /** A blank icon of the usual size (16x16, or 13x13 when small). */
  public static Icon getEmptyIcon(boolean small) {
    int size = small ? 13 : 16;
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
      }

      @Override
      public int getIconWidth() {
        return size;
      }

      @Override
      public int getIconHeight() {
        return size;
      }
    };
  }
}
