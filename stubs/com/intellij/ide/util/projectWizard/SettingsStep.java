// Stand-in for the host platform's com.intellij.ide.util.projectWizard.SettingsStep.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** The wizard page where module builders add their settings fields. */
public interface SettingsStep {
  WizardContext getContext();

  void addSettingsField(String label, JComponent field);

  void addSettingsComponent(JComponent component);

  void addExpertPanel(JComponent panel);

  JTextField getModuleNameField();
}
