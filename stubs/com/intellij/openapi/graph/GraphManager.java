// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.GraphManager.
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.view.Graph2DPrinter;
import com.intellij.openapi.graph.view.PrintPreviewPanel;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

/** Makes the graph library's parts. */
public class GraphManager {
  private static final GraphManager INSTANCE = new GraphManager();

  public static GraphManager getGraphManager() {
    return INSTANCE;
  }

  public PrintPreviewPanel createPrintPreviewPanel(PrinterJob job, Graph2DPrinter printer, int columns, int pageCount,
                                                   PageFormat pageFormat) {
    return new PrintPreviewPanel(printer, pageFormat, columns, pageCount);
  }
}
