// Stand-in for the Diagrams plug-in: com.intellij.diagram.actions.DiagramAddElementAction.
package com.intellij.diagram.actions;

/** The action that adds an existing element to a diagram. */
public abstract class DiagramAddElementAction {
  public abstract String getText();
}
