/*
 * Wizard pane for an empty Ruby project that shows only a Ruby SDK chooser and an empty settings
 * area.
 */
package org.jetbrains.plugins.ruby.module;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.wizard.RubyProjectGeneratorPane;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSettings;
import org.jetbrains.plugins.ruby.wizard.RubySdkPanel;

public class EmptyRubyProjectTab extends RubyProjectGeneratorPane {
  private final RubyProjectSettings mySettingsHolder;
  private final RubySdkPanel mySdkPanel;

  public EmptyRubyProjectTab(RubyProjectSettings settingsHolder) {
    super(settingsHolder);
    mySettingsHolder = settingsHolder;
    mySdkPanel = new RubySdkPanel();
    // mySdkPanel is assigned before init, so if init calls getSdkComboPane it gets the panel
    // rather than null.
    init();
  }

  public RubyProjectSettings getSettingsHolder() {
    return mySettingsHolder;
  }

  @NotNull
  @Override
  protected JComponent getSettingsComponent() {
    // An empty project has no framework settings, so a fresh blank panel is returned on each call.
    return new JPanel();
  }

  @NotNull
  @Override
  protected RubySdkPanel getSdkComboPane() {
    return mySdkPanel;
  }

}
