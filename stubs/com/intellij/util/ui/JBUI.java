// Stand-in for the host platform's com.intellij.util.ui.JBUI.
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Font;
import java.awt.Insets;

/** Sizes for the screen's scale; the stand-in's scale is 1. */
public class JBUI {
  public static int scale(int value) {
    // Returns the value unchanged. The platform's JBUI.scale multiplies it by the IDE's scale
    // factor, so sizes here are never scaled.
    return value;
  }

  /**
   * Both insets methods return plain, unscaled Insets. The platform returns JBInsets scaled for
   * the screen.
   */
  public static Insets insets(int all) {
    return new Insets(all, all, all, all);
  }

  public static Insets insets(int top, int left, int bottom, int right) {
    return new Insets(top, left, bottom, right);
  }

  public static Insets emptyInsets() {
    return new Insets(0, 0, 0, 0);
  }

  public static final class Borders {
    public static Border empty() {
      return BorderFactory.createEmptyBorder();
    }

    public static Border empty(int offset) {
      return BorderFactory.createEmptyBorder(offset, offset, offset, offset);
    }

    public static Border empty(int top, int left, int bottom, int right) {
      return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    public static Border emptyLeft(int offset) {
      return empty(0, offset, 0, 0);
    }

    public static Border emptyBottom(int offset) {
      return empty(0, 0, offset, 0);
    }

  }

  public static final class Fonts {
    public static Font label() {
      return StartupUiUtil.getLabelFont();
    }

    public static Font smallFont() {
      Font font = StartupUiUtil.getLabelFont();
      return font.deriveFont(font.getSize2D() - 2);
    }
  }
}
