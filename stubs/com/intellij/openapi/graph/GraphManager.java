// Stand-in for the Diagrams/graph plug-in: com.intellij.openapi.graph.GraphManager.
package com.intellij.openapi.graph;

public class GraphManager {
}
