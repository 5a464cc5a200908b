// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.view.BackgroundRenderer.
package com.intellij.openapi.graph.view;

import java.awt.Graphics2D;

/** Paints the background of a view. */
public interface BackgroundRenderer {
  void paint(Graphics2D g, int x, int y, int width, int height);
}
