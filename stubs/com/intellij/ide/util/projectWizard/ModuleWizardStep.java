// Stand-in for the host platform's com.intellij.ide.util.projectWizard.ModuleWizardStep.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

/** One page of the new module wizard: its form, the check of its input, and the copy of the input into the model. */
public abstract class ModuleWizardStep {
  public static final ModuleWizardStep[] EMPTY_ARRAY = new ModuleWizardStep[0];

  public abstract JComponent getComponent();

  public abstract void updateDataModel();

  /** True if the input lets the wizard go on; throws with a message for the user otherwise. */
  public boolean validate() throws ConfigurationException {
    return true;
  }

  public void disposeUIResources() {
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  public String getName() {
    return getClass().getSimpleName();
  }
}
