// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramColors.
package com.intellij.diagram;

public class DiagramColors {
}
