// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.builder.GraphBuilder.
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;

/** Builds a graph and its view from a data model, and rebuilds them on change. */
public abstract class GraphBuilder {
  /** The data id under which a shown graph's builder is found. */
  public static final String GRAPH_BUILDER_KEY = "GraphBuilder";

  public abstract Project getProject();

  public abstract Graph2D getGraph();

  public abstract Graph2DView getView();

  /** Reads the data model again and redraws the graph. */
  public abstract void updateGraph();
}
