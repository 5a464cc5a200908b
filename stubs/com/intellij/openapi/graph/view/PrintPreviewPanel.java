// Stand-in for the Diagrams/graph plug-in: com.intellij.openapi.graph.view.PrintPreviewPanel.
package com.intellij.openapi.graph.view;

public class PrintPreviewPanel {
}
