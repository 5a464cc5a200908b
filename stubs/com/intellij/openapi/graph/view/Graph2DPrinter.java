// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.view.Graph2DPrinter.
package com.intellij.openapi.graph.view;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import javax.swing.JComponent;

/** Prints a view's canvas as a poster of columns times rows pages. */
public class Graph2DPrinter implements Printable {
  private final Graph2DView myView;
  private int myPosterColumns = 1;
  private int myPosterRows = 1;

  public Graph2DPrinter(Graph2DView view) {
    myView = view;
  }

  public int getPosterColumns() {
    return myPosterColumns;
  }

  public void setPosterColumns(int columns) {
    myPosterColumns = Math.max(1, columns);
  }

  public int getPosterRows() {
    return myPosterRows;
  }

  public void setPosterRows(int rows) {
    myPosterRows = Math.max(1, rows);
  }

  @Override
  public int print(Graphics graphics, PageFormat format, int pageIndex) {
    if (pageIndex >= myPosterColumns * myPosterRows) return NO_SUCH_PAGE;
    JComponent canvas = myView.getCanvasComponent();
    double pageWidth = format.getImageableWidth();
    double pageHeight = format.getImageableHeight();
    double scale = Math.min(pageWidth * myPosterColumns / Math.max(1, canvas.getWidth()),
                            pageHeight * myPosterRows / Math.max(1, canvas.getHeight()));
    Graphics2D g = (Graphics2D)graphics.create();
    g.translate(format.getImageableX() - (pageIndex % myPosterColumns) * pageWidth,
                format.getImageableY() - (pageIndex / myPosterColumns) * pageHeight);
    g.scale(scale, scale);
    canvas.printAll(g);
    g.dispose();
    return PAGE_EXISTS;
  }
}
