// Stand-in for the Diagrams/graph plug-in: com.intellij.openapi.graph.view.DefaultBackgroundRenderer.
package com.intellij.openapi.graph.view;

public class DefaultBackgroundRenderer {
}
