/*
 * Provides the diagram action that adds a model: it shows a localized label and limits the class
 * chooser to Rails model classes through RailsGotoModelClassModel.
 */
package com.intellij.diagram.rails;

import com.intellij.diagram.actions.DiagramDefaultAddElementAction;
import com.intellij.ide.util.gotoByName.GotoClassModel2;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class RailsAddElementAction extends DiagramDefaultAddElementAction {
  @Override
  public String getText() {
    return RBundle.message("diagrams.rails.add.new.model");
  }

  @Override
  protected GotoClassModel2 createModel(@NotNull Project project) {
    return new RailsGotoModelClassModel(project);
  }
}
