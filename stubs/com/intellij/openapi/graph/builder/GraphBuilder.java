// Stand-in for the Diagrams/graph plug-in: com.intellij.openapi.graph.builder.GraphBuilder.
package com.intellij.openapi.graph.builder;

public class GraphBuilder {
}
