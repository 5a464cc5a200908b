/*
 * Shows a Rails sample-application picker in place of the usual Rails generator tab, and turns off
 * both remembering and refreshing the project location.
 */
package org.jetbrains.plugins.ruby.wizard;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.RailsWizardSettingsHolder;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs.RailsAppSampleConfigurableTabBase;

public class RailsAppSampleGeneratorPeer extends RailsGeneratorPeer {
  private RailsAppSampleConfigurableTabBase myRailsAppSampleConfigurableTabBase;

  public RailsAppSampleGeneratorPeer(@NotNull RubyProjectSharedSettings settings) {
    super(settings);
  }

  @NotNull
  @Override
  public JPanel getSettingsPanel(@NotNull RailsWizardSettingsHolder settings, @NotNull Runnable checkValid) {
      // Stored on every call, even when the existing tab, built with earlier settings, is reused.
      mySettings = settings;
      if (myRailsAppSampleConfigurableTabBase == null) {
          myRailsAppSampleConfigurableTabBase = new RailsAppSampleConfigurableTabBase(settings, getUpdateLocationConsumer());
      // Called only once, right after the tab is created, not on later calls.
      myRailsAppSampleConfigurableTabBase.onRailsAppSampleSelection();
    }
      return myRailsAppSampleConfigurableTabBase.getMainPanel();
  }

  @Override
  protected boolean shouldRememberProjectLocation() {
    // The chosen location is not kept for later wizard runs.
    return false;
  }

  /**
   * Left empty so the location field keeps its current value.
   */
  @Override
  protected void refreshLocationField(@NotNull TextFieldWithBrowseButton locationField) {
  }
}
