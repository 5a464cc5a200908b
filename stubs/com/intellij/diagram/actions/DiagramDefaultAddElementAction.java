// Stand-in for the Diagrams plug-in: com.intellij.diagram.actions.DiagramDefaultAddElementAction.
package com.intellij.diagram.actions;

import com.intellij.ide.util.gotoByName.GotoClassModel2;
import com.intellij.openapi.project.Project;

/** Adds an element chosen by class name. */
public class DiagramDefaultAddElementAction extends DiagramAddElementAction {
  @Override
  public String getText() {
    return "Add Class to Diagram";
  }

  /** The model of the class chooser; the stand-in host has no chooser of its own to offer. */
  protected GotoClassModel2 createModel(Project project) {
    return null;
  }
}
