// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramCategory.
package com.intellij.diagram;

public class DiagramCategory {
}
