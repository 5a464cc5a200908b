// Stand-in for the Diagrams/graph plug-in: com.intellij.openapi.graph.builder.util.GraphViewUtil.
package com.intellij.openapi.graph.builder.util;

public class GraphViewUtil {
}
