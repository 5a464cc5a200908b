// Stand-in for the Diagrams/graph plug-in: com.intellij.openapi.graph.view.BackgroundRenderer.
package com.intellij.openapi.graph.view;

public class BackgroundRenderer {
}
