// Stand-in for the Diagrams plug-in: com.intellij.diagram.actions.DiagramDefaultAddElementAction.
package com.intellij.diagram.actions;

public class DiagramDefaultAddElementAction {
}
