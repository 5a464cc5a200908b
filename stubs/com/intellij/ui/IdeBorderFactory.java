// Stand-in for the host platform's com.intellij.ui.IdeBorderFactory.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import java.awt.Color;
import java.awt.Font;

/** Borders for settings forms. */
public final class IdeBorderFactory {
  public static final int TITLED_BORDER_INDENT = 20;

  private IdeBorderFactory() {
  }

  /** An empty border of the given width on every side. */
  public static Border createBorder(int width) {
    return BorderFactory.createEmptyBorder(width, width, width, width);
  }

  public static Border createEmptyBorder(int top, int left, int bottom, int right) {
    return BorderFactory.createEmptyBorder(top, left, bottom, right);
  }

  public static TitledBorder createTitledBorder(String title) {
    return BorderFactory.createTitledBorder(title);
  }

  public static TitledBorder createTitledBorder(String title, boolean hasIndent) {
    // The hasIndent flag is ignored here; the platform indents the bordered content when it is
    // true.
    return BorderFactory.createTitledBorder(title);
  }

  /** Titled borders with a small title, indented or not; the form designer's code calls them. */
  public static final class PlainSmallWithIndent {
    private PlainSmallWithIndent() {
    }

    public static TitledBorder createTitledBorder(Border border, String title, int justification, int position, Font font, Color color) {
      return BorderFactory.createTitledBorder(border, title, justification, position, font, color);
    }
  }

  public static final class PlainSmallWithoutIndent {
    private PlainSmallWithoutIndent() {
    }

    public static TitledBorder createTitledBorder(Border border, String title, int justification, int position, Font font, Color color) {
      return BorderFactory.createTitledBorder(border, title, justification, position, font, color);
    }
  }
}
