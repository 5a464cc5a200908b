// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.base.Node.
package com.intellij.openapi.graph.base;

/** A node of a graph as drawn in a view. */
public interface Node {
}
