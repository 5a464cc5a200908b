// Stand-in for the host platform's com.intellij.openapi.options.ConfigurableUi.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** The form of a settings page over a settings object. */
public interface ConfigurableUi<S> {
  void reset(S settings);

  boolean isModified(S settings);

  void apply(S settings) throws ConfigurationException;

  JComponent getComponent();
}
