// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramColorManager.
package com.intellij.diagram;

public class DiagramColorManager {
}
