// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.view.Graph2DView.
package com.intellij.openapi.graph.view;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/** A view of a graph on a Swing canvas, with a zoom and a view point (the world point at the top left). */
public class Graph2DView {
  private final Graph2D myGraph;
  private double myZoom = 1.0;
  private final Point2D.Double myViewPoint = new Point2D.Double();
  private BackgroundRenderer myBackgroundRenderer = new DefaultBackgroundRenderer();
  private final JComponent myCanvas = new JPanel() {
    @Override
    protected void paintComponent(Graphics g) {
      myBackgroundRenderer.paint((Graphics2D)g, 0, 0, getWidth(), getHeight());
    }
  };

  public Graph2DView(Graph2D graph) {
    myGraph = graph;
    graph.addView(this);
  }

  public Graph2D getGraph2D() {
    return myGraph;
  }

  public JComponent getCanvasComponent() {
    return myCanvas;
  }

  public BackgroundRenderer getBackgroundRenderer() {
    return myBackgroundRenderer;
  }

  public void setBackgroundRenderer(BackgroundRenderer renderer) {
    myBackgroundRenderer = renderer;
  }

  public double getZoom() {
    return myZoom;
  }

  public void setZoom(double zoom) {
    myZoom = zoom;
  }

  public Point2D getViewPoint2D() {
    return new Point2D.Double(myViewPoint.x, myViewPoint.y);
  }

  public void setViewPoint2D(double x, double y) {
    myViewPoint.setLocation(x, y);
  }

  public void updateView() {
    myCanvas.repaint();
  }
}
