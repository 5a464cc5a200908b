// Stand-in for the host platform's com.intellij.platform.ProjectGeneratorPeer.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;

/** The settings form of a project generator in the new project dialog, and the settings it gathers. */
public interface ProjectGeneratorPeer<T> {
  /** The form, beside the project's location field; checkValid is called when the input changes. */
  default JComponent getComponent(TextFieldWithBrowseButton myLocationField, Runnable checkValid) {
    return getComponent();
  }

  JComponent getComponent();

  void buildUI(SettingsStep settingsStep);

  T getSettings();

  /** Null when the input is valid, else what is wrong. */
  ValidationInfo validate();

  boolean isBackgroundJobRunning();
}
