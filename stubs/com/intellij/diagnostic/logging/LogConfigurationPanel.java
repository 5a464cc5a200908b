// Stand-in for the host platform's com.intellij.diagnostic.logging.LogConfigurationPanel.
package com.intellij.diagnostic.logging;

import com.intellij.openapi.options.SettingsEditor;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The "Logs" tab of a run configuration: the stand-in shows no log files, so there is nothing to edit. */
public class LogConfigurationPanel<T> extends SettingsEditor<T> {
  @Override
  protected void resetEditorFrom(T configuration) {
  }

  @Override
  protected void applyEditorTo(T configuration) {
  }

  @Override
  protected JComponent createEditor() {
    JPanel panel = new JPanel();
    panel.add(new JLabel("No log files to show"));
    return panel;
  }
}
