// Stand-in for the host platform's com.intellij.facet.ui.FacetEditorTab.
package com.intellij.facet.ui;

import com.intellij.openapi.options.Configurable;

import javax.swing.JComponent;

/** A tab of a facet's settings editor. */
public abstract class FacetEditorTab implements Configurable {
  @Override
  public abstract JComponent createComponent();

  /** A tab that keeps what is set in its own fields has nothing more to apply. */
  @Override
  public void apply() throws com.intellij.openapi.options.ConfigurationException {
  }

  @Override
  public void reset() {
  }

  @Override
  public void disposeUIResources() {
  }
}
