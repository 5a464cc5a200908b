// Stand-in for the profiler framework's com.intellij.profiler.ui.flamechart.NativeCallChartNodeRenderer.
package com.intellij.profiler.ui.flamechart;

import com.intellij.profiler.api.BaseCallStackElement;

import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;

/** Draws call chart nodes: their text (cut to fit) and colours. */
public class NativeCallChartNodeRenderer {
  public String getText(BaseCallStackElement element) {
    return element.fullName();
  }

  /** The node's text, cut at the end ("...") to fit the node's width. */
  public String fillTextInsideNode(BaseCallStackElement node, Rectangle2D rect, FontMetrics fontMetrics) {
    String text = getText(node);
    double width = rect.getWidth() - 4.0;
    if (fontMetrics.stringWidth(text) < width) return text;
    for (int length = text.length() - 1; length > 0; length--) {
      String cut = text.substring(0, length) + "...";
      if (fontMetrics.stringWidth(cut) < width) return cut;
    }
    return "";
  }

  public FlameChartColorScheme getColorScheme(BaseCallStackElement node) {
    return FlameChartColors.NATIVE.INSTANCE;
  }
}
