// Stand-in for the Diagrams plug-in: com.intellij.diagram.presentation.DiagramState.
package com.intellij.diagram.presentation;

public class DiagramState {
}
