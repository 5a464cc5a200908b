// Stand-in for the host platform's com.intellij.openapi.options.UnnamedConfigurable.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** A settings form: its component, whether it differs from the stored settings, and how to store or reload them. */
public interface UnnamedConfigurable {
  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {
  }

  default void disposeUIResources() {
  }
}
