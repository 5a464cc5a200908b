// Stand-in for the Diagrams plug-in: com.intellij.diagram.actions.DiagramCreateNewElementAction.
package com.intellij.diagram.actions;

public class DiagramCreateNewElementAction<T, U> {
}
