// Stand-in for the host platform's com.intellij.util.ui.ScrollUtil.
package com.intellij.util.ui;

import javax.swing.JComponent;
import java.awt.Rectangle;

public class ScrollUtil {
  public enum ScrollBias {FIRST, LAST, CENTER, UNCHANGED}

  /** Scrolls the component so that the bounds are visible. */
  public static void scroll(JComponent component, Rectangle bounds, ScrollBias horizontalBias, ScrollBias verticalBias) {
    if (bounds != null) component.scrollRectToVisible(bounds);
  }
}
