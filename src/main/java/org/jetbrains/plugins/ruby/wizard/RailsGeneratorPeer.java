/*
 * Provides the standard Rails wizard step: it creates default Rails settings, builds one SDK tab
 * on the first panel request and reuses it, and validates by checking that the tab's settings
 * holder names a Rails version. Subclasses reach the tab through getProjectGeneratorTab to adjust
 * it after the panel is built.
 */
package org.jetbrains.plugins.ruby.wizard;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.RailsWizardSettingsHolder;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs.RailsProjectGeneratorSdkTab;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs.RailsProjectGeneratorTabBase;

public class RailsGeneratorPeer extends RubyGeneratorPeer<RailsWizardSettingsHolder> {

  private RailsProjectGeneratorTabBase myProjectGeneratorTab;

  public RailsGeneratorPeer(@NotNull RubyProjectSharedSettings settings) {
    super(settings);
  }

  @NotNull
  @Override
  public RailsWizardSettingsHolder createSettings() {
    return RailsWizardSettingsHolder.createDefaultConf();
  }

  @NotNull
  @Override
  public JPanel getSettingsPanel(@NotNull RailsWizardSettingsHolder settings, @NotNull Runnable checkValid) {
      // Built once; checkValid is attached only then, so a later call with other settings or
      // another callback keeps the first ones.
      if (myProjectGeneratorTab == null) {
          myProjectGeneratorTab = new RailsProjectGeneratorSdkTab(settings);
          myProjectGeneratorTab.setSettingsChangedHandler(checkValid);
      }
      return (JPanel)myProjectGeneratorTab.createComponent();
  }

  @NotNull
  public RailsProjectGeneratorTabBase getProjectGeneratorTab() {
    return myProjectGeneratorTab;
  }

  @NotNull
  @Override
  public ValidationResult doValidate() {
      // With no panel built yet validation passes; afterwards a null or empty Rails version yields
      // the not-found error.
      if (myProjectGeneratorTab != null && StringUtil.isEmpty(myProjectGeneratorTab.getSettingsHolder().getRailsVersion())) {
          return new ValidationResult(RBundle.message("rails.sdk.gem.not.found"));
      }

      return ValidationResult.OK;
  }
}
