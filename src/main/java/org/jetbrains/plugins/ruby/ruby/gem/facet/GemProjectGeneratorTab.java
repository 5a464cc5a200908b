/*
 * Gem settings tab for the module wizard, built on the shared base tab around the given holder; it
 * returns no SDK combo pane, because here the SDK comes from the module builder.
 */
package org.jetbrains.plugins.ruby.ruby.gem.facet;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.application.wizard.GemWizardSettingsHolder;
import org.jetbrains.plugins.ruby.gem.application.wizard.ui.GemProjectGeneratorTabBase;
import org.jetbrains.plugins.ruby.wizard.RubySdkPanel;

public class GemProjectGeneratorTab extends GemProjectGeneratorTabBase {
  public GemProjectGeneratorTab(GemWizardSettingsHolder settingsHolder) {
    super(settingsHolder);
  }

  @Nullable
  @Override
  protected RubySdkPanel getSdkComboPane() {
    return null;
  }
}
