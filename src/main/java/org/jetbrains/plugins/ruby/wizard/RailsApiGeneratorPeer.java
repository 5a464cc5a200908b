/*
 * Adapts the Rails wizard step for API projects by raising the minimum Rails and Ruby versions
 * before the shared panel is built, then hiding view settings.
 */
package org.jetbrains.plugins.ruby.wizard;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.RailsWizardSettingsHolder;

public class RailsApiGeneratorPeer extends RailsGeneratorPeer {

  public RailsApiGeneratorPeer(@NotNull RubyProjectSharedSettings sharedSettings) {
    super(sharedSettings);
  }

  @NotNull
  @Override
  public JPanel getSettingsPanel(@NotNull RailsWizardSettingsHolder settings, @NotNull Runnable checkValid) {
    settings.setMinRailsVersion("5.0.0.beta");
    settings.setMinRubyVersion("ver.2.2.2");
    JPanel panel = super.getSettingsPanel(settings, checkValid);
    // Must follow super, which creates the tab on first use.
    this.getProjectGeneratorTab().hideViewsSettings();
    return panel;
  }
}
