// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.view.Graph2D.
package com.intellij.openapi.graph.view;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/** A graph with the views that show it; its bounding box holds everything drawn. */
public class Graph2D {
  private final List<Graph2DView> myViews = new ArrayList<>();
  private final Rectangle myBoundingBox = new Rectangle();

  void addView(Graph2DView view) {
    myViews.add(view);
  }

  public Graph2DView getCurrentView() {
    return myViews.isEmpty() ? null : myViews.get(myViews.size() - 1);
  }

  public Rectangle getBoundingBox() {
    return new Rectangle(myBoundingBox);
  }

  public void setBoundingBox(Rectangle box) {
    myBoundingBox.setBounds(box);
  }

  public void updateViews() {
    for (Graph2DView view : myViews) view.updateView();
  }
}
