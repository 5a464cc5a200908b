/*
 * A wizard step that shows a PuppetProjectGeneratorPane bound to the builder's shared settings,
 * with the pane's SDK combo pane turned off by returning null. Validation runs the superclass
 * check first, then the pane's own check. The pane reference is cleared when parentDisposable is
 * disposed, so getComponent and validate only work before that.
 */
package com.intellij.lang.puppet.ide.project.idea;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.lang.puppet.ide.project.PuppetProjectGeneratorPane;
import com.intellij.lang.puppet.ide.project.PuppetProjectGeneratorSettings;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.wizard.RubySdkPanel;

public class PuppetModuleBuilderOptions extends ModuleWizardStep {
  private PuppetProjectGeneratorPane myGeneratorTab;

  @Override
  public boolean validate() throws ConfigurationException {
    // A superclass veto returns false before the pane is consulted.
    if(!super.validate()) return false;
    ValidationResult validationResult = myGeneratorTab.validateSettings();
    if(!validationResult.isOk()) {
      // A failed pane check is reported as an exception carrying the pane's message, not as a
      // false return.
      throw new ConfigurationException(validationResult.getErrorMessage());
    }
    return true;
  }

  @Override
  public JComponent getComponent() {
    return myGeneratorTab.getMainPanel();
  }

  @Override
  public void updateDataModel() {
  }

  public PuppetModuleBuilderOptions(@NotNull PuppetProjectGeneratorSettings settings, @NotNull Disposable parentDisposable) {
    myGeneratorTab = new PuppetProjectGeneratorPane(settings) {
      @Nullable
      @Override
      protected RubySdkPanel getSdkComboPane() {
        return null;
      }
    };

    // After disposal the field is null, and a later getComponent or validate would throw a
    // NullPointerException.
    Disposer.register(parentDisposable, () -> myGeneratorTab = null);
  }
}
