// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.builder.util.GraphViewUtil.
package com.intellij.openapi.graph.builder.util;

import com.intellij.openapi.graph.view.Graph2DView;

import java.awt.Rectangle;

/** Modes and sizes of graph views. */
public final class GraphViewUtil {
  private static volatile boolean ourExportMode;
  private static volatile boolean ourPrintMode;

  private GraphViewUtil() {
  }

  public static void setExportMode(boolean exportMode) {
    ourExportMode = exportMode;
  }

  public static void setPrintMode(boolean printMode) {
    ourPrintMode = printMode;
  }

  /** Sizes the view's canvas to the graph's bounding box at the view's zoom. */
  public static void updateWorldRect(Graph2DView view) {
    Rectangle box = view.getGraph2D().getBoundingBox();
    view.getCanvasComponent().setSize((int)Math.ceil(box.width * view.getZoom()), (int)Math.ceil(box.height * view.getZoom()));
  }
}
