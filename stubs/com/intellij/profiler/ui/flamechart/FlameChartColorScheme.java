// Stand-in for the profiler framework's com.intellij.profiler.ui.flamechart.FlameChartColorScheme.
package com.intellij.profiler.ui.flamechart;

import com.intellij.ui.JBColor;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/** The colours of flame chart nodes of one kind; each is made once. */
public abstract class FlameChartColorScheme {
  private final Map<ColorType, JBColor> myColors = new EnumMap<>(ColorType.class);

  protected abstract JBColor produce(ColorType type);

  public synchronized JBColor get(ColorType type) {
    JBColor color = myColors.get(type);
    if (color == null) {
      color = produce(type);
      myColors.put(type, color);
    }
    return color;
  }

  /** A text colour that reads well on the background colour of the type. */
  protected JBColor colorize(ColorType backgroundType) {
    Color background = get(backgroundType);
    double luminance = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
    return luminance > 128 ? new JBColor(Color.BLACK, Color.BLACK) : new JBColor(Color.WHITE, Color.WHITE);
  }

  /** The colour of the type, greyed for inactive nodes. */
  protected JBColor shadow(ColorType type) {
    Color color = get(type);
    Color grey = new Color((color.getRed() + 160) / 2, (color.getGreen() + 160) / 2, (color.getBlue() + 160) / 2);
    return new JBColor(grey, grey);
  }
}
