// Stand-in for the Diagrams plug-in: com.intellij.diagram.actions.DiagramCreateNewElementAction.
package com.intellij.diagram.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;

/** Creates a new element for a diagram: prepare asks for its data, createElement makes it. */
public abstract class DiagramCreateNewElementAction<T, P> {
  private final String myName;
  private final String myDescription;
  private final Icon myIcon;

  protected DiagramCreateNewElementAction(String name, String description, Icon icon) {
    myName = name;
    myDescription = description;
    myIcon = icon;
  }

  public String getName() {
    return myName;
  }

  public String getDescription() {
    return myDescription;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public String getActionName() {
    return myName;
  }

  public boolean isEnabled(AnActionEvent e, DiagramBuilder builder) {
    return true;
  }

  public abstract P prepare(AnActionEvent e);

  public abstract T createElement(DiagramDataModel<T> model, P data, AnActionEvent event);
}
