// Stand-in for the Diagrams plug-in: com.intellij.diagram.actions.DiagramAddElementAction.
package com.intellij.diagram.actions;

public class DiagramAddElementAction {
}
