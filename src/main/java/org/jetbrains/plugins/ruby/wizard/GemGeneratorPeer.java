/*
 * Supplies the gem project wizard step: it makes a default settings holder, shows the centre panel
 * of a single settings dialog, and reads the user's settings back from that dialog, while
 * validation always passes.
 */
package org.jetbrains.plugins.ruby.wizard;

import com.intellij.facet.ui.ValidationResult;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.application.wizard.GemWizardSettingsHolder;
import org.jetbrains.plugins.ruby.gem.application.wizard.ui.GemProjectGeneratorDialog;

public class GemGeneratorPeer extends RubyGeneratorPeer<GemWizardSettingsHolder> {

  private GemProjectGeneratorDialog myDialog;

  public GemGeneratorPeer(@NotNull RubyProjectSharedSettings settings) {
    super(settings);
  }

  @NotNull
  @Override
  public ValidationResult doValidate() {
    return ValidationResult.OK;
  }

  @NotNull
  @Override
  public GemWizardSettingsHolder getSettings() {
    // Reads from the dialog, so getSettingsPanel must have run first; until then myDialog is null.
    return myDialog.getSettings();
  }

  @NotNull
  @Override
  public JPanel getSettingsPanel(@NotNull GemWizardSettingsHolder settings, @NotNull final Runnable checkValid) {
    // Built once and reused, so settings passed on later calls are ignored.
    if (myDialog == null) {
      myDialog = new GemProjectGeneratorDialog(settings);
    }
    return (JPanel)myDialog.createCenterPanel();
  }

  @NotNull
  @Override
  public GemWizardSettingsHolder createSettings() {
    return GemWizardSettingsHolder.createDefaultConf();
  }

}
