package com.intellij.openapi.graph.builder.actions.printing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.print.PageFormat;

import com.intellij.openapi.graph.view.Graph2DPrinter;
import com.intellij.openapi.graph.view.Graph2DView;

/**
 * Prints a graph on white paper whatever the look of the editor: the page is filled white before the graph is drawn,
 * so a dark theme's background never reaches the printer.
 */
public class DarculaAwareGraph2DPrinter extends Graph2DPrinter {
  public DarculaAwareGraph2DPrinter(Graph2DView view) {
    super(view);
  }

  @Override
  public int print(Graphics graphics, PageFormat format, int pageIndex) {
    Color old = graphics.getColor();
    graphics.setColor(Color.WHITE);
    // The origin is truncated and the size rounded up, so no fractional edge of the printable area
    // stays unfilled.
    graphics.fillRect((int)format.getImageableX(), (int)format.getImageableY(),
                      (int)Math.ceil(format.getImageableWidth()), (int)Math.ceil(format.getImageableHeight()));
    // Restored so the graph's own drawing does not start in white.
    graphics.setColor(old);
    return super.print(graphics, format, pageIndex);
  }
}
