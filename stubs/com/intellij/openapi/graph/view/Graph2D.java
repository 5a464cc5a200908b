// Stand-in for the Diagrams/graph plug-in: com.intellij.openapi.graph.view.Graph2D.
package com.intellij.openapi.graph.view;

public class Graph2D {
}
