// Stand-in for the host platform's com.intellij.facet.ui.FacetValidatorsManager.
package com.intellij.facet.ui;

import javax.swing.JComponent;

/** Keeps the validators of a facet's editor and runs them. */
public interface FacetValidatorsManager {
  void registerValidator(FacetEditorValidator validator, JComponent... componentsToWatch);

  void validate();
}
