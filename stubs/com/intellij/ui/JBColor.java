// Stand-in for the host platform's com.intellij.ui.JBColor.
package com.intellij.ui;

import java.awt.Color;

/** A color with a variant for the dark theme; the stand-in host shows the light theme unless told otherwise. */
public class JBColor extends Color {
  private static volatile boolean ourDark;

  public static final JBColor RED = new JBColor(Color.RED, new Color(255, 100, 100));
  public static final JBColor BLUE = new JBColor(Color.BLUE, new Color(88, 157, 246));
  public static final JBColor GREEN = new JBColor(new Color(0, 128, 0), new Color(98, 150, 85));
  public static final JBColor GRAY = new JBColor(Color.GRAY, new Color(128, 128, 128));
  public static final JBColor LIGHT_GRAY = new JBColor(Color.LIGHT_GRAY, new Color(95, 96, 96));
  public static final JBColor DARK_GRAY = new JBColor(Color.DARK_GRAY, new Color(200, 200, 200));
  public static final JBColor BLACK = new JBColor(Color.BLACK, new Color(187, 187, 187));
  public static final JBColor WHITE = new JBColor(Color.WHITE, new Color(60, 63, 65));
  public static final JBColor YELLOW = new JBColor(Color.YELLOW, new Color(138, 138, 0));
  public static final JBColor ORANGE = new JBColor(Color.ORANGE, new Color(159, 107, 0));
  public static final JBColor MAGENTA = new JBColor(Color.MAGENTA, new Color(151, 118, 169));
  public static final JBColor CYAN = new JBColor(Color.CYAN, new Color(0, 137, 137));
  public static final JBColor PINK = new JBColor(Color.PINK, new Color(165, 73, 143));

  private final Color myDarkColor;

  public JBColor(int rgb, int darkRgb) {
    this(new Color(rgb), new Color(darkRgb));
  }

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), regular.getAlpha() != 255);
    myDarkColor = dark;
  }

  public static void setDark(boolean dark) {
    ourDark = dark;
  }

  /** The color for the theme in use. */
  public Color current() {
    return ourDark ? myDarkColor : new Color(getRGB(), true);
  }

  public static Color foreground() {
    return ourDark ? new Color(187, 187, 187) : Color.BLACK;
  }

  public static Color background() {
    return ourDark ? new Color(60, 63, 65) : Color.WHITE;
  }

  public static Color border() {
    return ourDark ? new Color(50, 50, 50) : new Color(192, 192, 192);
  }

  @Override
  public int getRGB() {
    return ourDark && myDarkColor != null ? myDarkColor.getRGB() : super.getRGB();
  }

  @Override
  public int getRed() { return (getRGB() >> 16) & 0xFF; }

  @Override
  public int getGreen() { return (getRGB() >> 8) & 0xFF; }

  @Override
  public int getBlue() { return getRGB() & 0xFF; }

  @Override
  public int getAlpha() { return (getRGB() >>> 24) & 0xFF; }
}
