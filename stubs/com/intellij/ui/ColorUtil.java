// Stand-in for the host platform's com.intellij.ui.ColorUtil.
package com.intellij.ui;

import java.awt.Color;

/** Color helpers. */
public final class ColorUtil {
  private ColorUtil() {
  }

  /** The color as six hex digits, such as "ff0000" for red. */
  public static String toHex(Color color) {
    return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }

  /** The color as an HTML color, such as "#ff0000". */
  public static String toHtmlColor(Color color) {
    return "#" + toHex(color);
  }

  public static Color mix(Color a, Color b, double balance) {
    double t = Math.max(0, Math.min(1, balance));
    return new Color((int)(a.getRed() * (1 - t) + b.getRed() * t), (int)(a.getGreen() * (1 - t) + b.getGreen() * t),
                     (int)(a.getBlue() * (1 - t) + b.getBlue() * t));
  }
}
