// Stand-in for the host platform's com.intellij.util.ui.UIUtil.
package com.intellij.util.ui;

import com.intellij.util.containers.JBIterable;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** Swing helpers: look-and-feel colors with plain fallbacks, and running on the event thread. */
public class UIUtil {
  public enum ComponentStyle {LARGE, REGULAR, SMALL, MINI}

  public enum FontColor {NORMAL, BRIGHTER}

  private static Color color(String key, Color fallback) {
    Color color = UIManager.getColor(key);
    return color != null ? color : fallback;
  }

  /**
   * Always false here. The platform reports whether the Darcula look and feel is active.
   */
  public static boolean isUnderDarcula() {
    return false;
  }

  /**
   * Always false here. The platform checks whether the display is a high-density one.
   */
  public static boolean isRetina() {
    return false;
  }

  public static Color getListBackground() {
    return color("List.background", Color.WHITE);
  }

  public static Color getListForeground() {
    return color("List.foreground", Color.BLACK);
  }

  /**
   * The focused flag is ignored, so focused and unfocused lists get the same color. The platform
   * gives an unfocused list a different selection background.
   */
  public static Color getListSelectionBackground(boolean focused) {
    return color("List.selectionBackground", new Color(0x2675BF));
  }

  public static Color getListSelectionForeground() {
    return color("List.selectionForeground", Color.WHITE);
  }

  public static Color getInactiveTextColor() {
    return color("textInactiveText", Color.GRAY);
  }

  public static Color getTreeSelectionBorderColor() {
    return color("Tree.selectionBorderColor", new Color(0x2675BF));
  }

  public static Icon getBalloonInformationIcon() {
    return UIManager.getIcon("OptionPane.informationIcon");
  }

  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static BufferedImage createImage(int width, int height, int type) {
    return new BufferedImage(width, height, type);
  }

  public static void drawDottedRectangle(Graphics g, int x, int y, int x1, int y1) {
    for (int i = x; i <= x1; i += 2) {
      g.drawLine(i, y, i, y);
      g.drawLine(i, y1, i, y1);
    }
    for (int j = y; j <= y1; j += 2) {
      g.drawLine(x, j, x, j);
      g.drawLine(x1, j, x1, j);
    }
  }

  public static String replaceMnemonicAmpersand(String value) {
    if (value == null || value.indexOf('&') < 0) return value;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '&' && i + 1 < value.length() && value.charAt(i + 1) == '&') {
        result.append('&');
        i++;
      }
      else if (c != '&') result.append(c);
    }
    return result.toString();
  }

  public static String getCssFontDeclaration(Font font) {
    return "<style> body, div, td, p {font-family: " + font.getFamily() + "; font-size: " + font.getSize() + "pt;} </style>";
  }

  public static String displayPropertiesToCSS(Font font, Color fg) {
    StringBuilder rule = new StringBuilder("body {");
    if (font != null) rule.append(" font-family: ").append(font.getFamily()).append(" ; font-size: ").append(font.getSize()).append("pt ;");
    if (fg != null) rule.append(" color: #").append(String.format("%06x", fg.getRGB() & 0xFFFFFF)).append(" ;");
    return rule.append(" }").toString();
  }

  public static String wrapToHtmlWithLabelFont(String text) {
    return "<html><head>" + getCssFontDeclaration(StartupUiUtil.getLabelFont()) + "</head><body>" + text + "</body></html>";
  }

  /** The component and all components inside it. */
  public static JBIterable<Component> uiTraverser(Component root) {
    List<Component> result = new ArrayList<>();
    collect(root, result);
    return JBIterable.from(result);
  }

  private static void collect(Component component, List<Component> result) {
    result.add(component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) collect(child, result);
    }
  }
}
