// Stand-in for the Diagrams/graph plug-in: com.intellij.openapi.graph.GraphSvgExporter.
package com.intellij.openapi.graph;

public class GraphSvgExporter {
}
