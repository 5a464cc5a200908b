/*
 * Wizard peer for the empty Ruby project that accepts any input and shows a single
 * EmptyRubyProjectTab, built on first request.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.facet.ui.ValidationResult;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.wizard.RubyGeneratorPeer;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSettings;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSharedSettings;

public class RubyEmptyGeneratorPeer extends RubyGeneratorPeer<RubyProjectSettings> {
  private EmptyRubyProjectTab myGeneratorTab;

  public RubyEmptyGeneratorPeer(@NotNull RubyProjectSharedSettings sharedSettings) {
    super(sharedSettings);
  }

  @NotNull
  @Override
  public ValidationResult doValidate() {
    // Nothing in this project type needs checking, so validation always passes.
    return ValidationResult.OK;
  }

  @NotNull
  @Override
  public RubyProjectSettings createSettings() {
    return new RubyProjectSettings();
  }

  @NotNull
  @Override
  public JPanel getSettingsPanel(@NotNull RubyProjectSettings settings, @NotNull Runnable checkValid) {
    // The tab is built once and reused. Later calls ignore their settings argument, so the tab
    // keeps the first RubyProjectSettings it was given.
    if (myGeneratorTab == null) {
      myGeneratorTab = new EmptyRubyProjectTab(settings);
    }
    return myGeneratorTab.getMainPanel();
  }
}
