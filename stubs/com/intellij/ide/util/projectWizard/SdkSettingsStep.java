// Stand-in for the host platform's com.intellij.ide.util.projectWizard.SdkSettingsStep.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.util.Condition;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/** The wizard's SDK field: a combo box of the SDKs the filter accepts; the builder is told of the choice. */
public class SdkSettingsStep extends ModuleWizardStep {
  protected final WizardContext myWizardContext;
  protected final ModuleBuilder myModuleBuilder;
  protected final JComboBox<Sdk> myJdkComboBox = new JComboBox<>();
  private final Condition<? super SdkTypeId> mySdkTypeIdFilter;
  private final Condition<? super Sdk> mySdkFilter;

  public SdkSettingsStep(SettingsStep settingsStep, ModuleBuilder moduleBuilder, Condition<? super SdkTypeId> sdkTypeIdFilter,
                         Condition<? super Sdk> sdkFilter) {
    myWizardContext = settingsStep.getContext();
    myModuleBuilder = moduleBuilder;
    mySdkTypeIdFilter = sdkTypeIdFilter;
    mySdkFilter = sdkFilter;
    settingsStep.addSettingsField("Project SDK:", myJdkComboBox);
  }

  /** Offers the SDKs that pass the filter. */
  public void setSdks(Iterable<Sdk> sdks) {
    myJdkComboBox.removeAllItems();
    for (Sdk sdk : sdks) {
      if (mySdkFilter == null || mySdkFilter.value(sdk)) myJdkComboBox.addItem(sdk);
    }
  }

  @Override
  public JComponent getComponent() {
    return myJdkComboBox;
  }

  @Override
  public void updateDataModel() {
    Sdk sdk = (Sdk)myJdkComboBox.getSelectedItem();
    myWizardContext.setProjectJdk(sdk);
    onSdkSelected(sdk);
  }

  @Override
  public boolean validate() throws ConfigurationException {
    // This stub always returns true, even when no SDK is chosen, whereas the platform's step asks
    // the user before going on without one.
    return true;
  }

  protected void onSdkSelected(Sdk sdk) {
  }
}
