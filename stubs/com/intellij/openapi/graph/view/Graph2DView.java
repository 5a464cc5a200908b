// Stand-in for the Diagrams/graph plug-in: com.intellij.openapi.graph.view.Graph2DView.
package com.intellij.openapi.graph.view;

public class Graph2DView {
}
