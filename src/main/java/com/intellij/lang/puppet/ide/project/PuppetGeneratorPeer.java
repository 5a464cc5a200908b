/*
 * Supplies the Puppet settings page of the Ruby new-project wizard. It creates
 * PuppetProjectGeneratorSettings and builds one PuppetProjectGeneratorPane that reports changes
 * through checkValid. Validation is delegated to that pane.
 */
package com.intellij.lang.puppet.ide.project;

import com.intellij.facet.ui.ValidationResult;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.wizard.RubyGeneratorPeer;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSharedSettings;

public class PuppetGeneratorPeer extends RubyGeneratorPeer<PuppetProjectGeneratorSettings> {
  private PuppetProjectGeneratorPane myGeneratorTab;

  public PuppetGeneratorPeer(@NotNull final RubyProjectSharedSettings settings) {
    super(settings);
  }

  @NotNull
  @Override
  protected PuppetProjectGeneratorSettings createSettings() {
    return new PuppetProjectGeneratorSettings();
  }


  @NotNull
  @Override
  public JPanel getSettingsPanel(@NotNull PuppetProjectGeneratorSettings settings, @NotNull Runnable checkValid) {
    // The pane is built on the first call only and then reused; later calls only replace
    // mySettings.
    if (myGeneratorTab == null) {
      myGeneratorTab = new PuppetProjectGeneratorPane(settings).withSettingsChangeListener(checkValid);
    }
    mySettings = settings;

    // Validates at once so the wizard reflects the current input before the user edits anything.
    checkValid.run();

    return myGeneratorTab.getMainPanel();
  }

  @NotNull
  @Override
  protected ValidationResult doValidate() {
    // getSettingsPanel must run first, as myGeneratorTab is null until then.
    return myGeneratorTab.validateSettings();
  }
}
