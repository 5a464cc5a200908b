/*
 * Sets up the Ruby SDK wizard tab by reusing the base Rails generator tab with the given settings
 * holder, then hiding its engine checkbox and Rails root panel.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs;

import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.RailsWizardSettingsHolder;

public class RailsProjectGeneratorSdkTab extends RailsProjectGeneratorTabBase {
  public RailsProjectGeneratorSdkTab(RailsWizardSettingsHolder settingsHolder) {
    super(settingsHolder);
    hideEngineCheckbox();
    hideRailsRootPanel();
  }
}
