/*
 * Backs the class chooser opened by RailsAddElementAction. It keeps the standard go-to-class
 * search but accepts only Ruby classes that RailsModel.fromClass recognizes as Rails models, and
 * it supplies its own checkbox label and localized prompt.
 */
package com.intellij.diagram.rails;

import com.intellij.ide.util.gotoByName.GotoClassModel2;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.UIUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class RailsGotoModelClassModel extends GotoClassModel2 {
  public RailsGotoModelClassModel(@NotNull Project project) {
    super(project);
  }

  @Override
  protected boolean acceptItem(NavigationItem item) {
    // Items that are not RClass, and classes for which fromClass returns null, are filtered out of
    // the chooser.
    return item instanceof RClass && RailsModel.fromClass((RClass)item) != null;
  }

  @Override
  public String getCheckBoxName() {
    // The ampersands are mnemonic markup that UIUtil.replaceMnemonicAmpersand processes before the
    // label is shown.
    return UIUtil.replaceMnemonicAmpersand("Include &non-&&project models");
  }

  @Override
  public String getPromptText() {
    return RBundle.message("diagrams.rails.go.to.model");
  }
}
