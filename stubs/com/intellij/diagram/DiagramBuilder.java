// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramBuilder.
package com.intellij.diagram;

public class DiagramBuilder {
}
