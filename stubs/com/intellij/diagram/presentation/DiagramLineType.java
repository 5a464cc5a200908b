// Stand-in for the Diagrams plug-in: com.intellij.diagram.presentation.DiagramLineType.
package com.intellij.diagram.presentation;

public class DiagramLineType {
}
