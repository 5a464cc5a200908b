/*
 * Shows the gem settings tab in a dialog. The constructor builds the tab from the shared settings
 * holder. createCenterPanel puts the tab's panel inside a container that binds the bundler install
 * shortcut. getSettings copies the checkbox and radio state back into the holder before returning
 * it. doValidate blocks confirmation while the holder lacks an SDK or a bundler version.
 */
package org.jetbrains.plugins.ruby.gem.application.wizard.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.application.wizard.GemWizardSettingsHolder;

public class GemProjectGeneratorDialog extends DialogWrapper {

  private final GemProjectGeneratorTabBase myTab;
  private final GemWizardSettingsHolder mySettings;

  public GemProjectGeneratorDialog(@NotNull GemWizardSettingsHolder settings) {
    super(null);
    setTitle(RBundle.message("gem.wizard.generate.project.title"));
    mySettings = settings;
    myTab = new GemProjectGeneratorTabBase(settings);
    // myTab must exist before init(), because init() calls createCenterPanel(), which reads it.
    init();
    // Makes the application the parent of myDisposable, so the dialog's resources are disposed no
    // later than the application.
    Disposer.register(ApplicationManager.getApplication(), myDisposable);
  }

  @Override
  public JComponent createCenterPanel() {
    JComponent result = myTab.addInstallBundlerShortcut();
    result.add(myTab.getMainPanel(), BorderLayout.CENTER);
    return result;
  }

  @NotNull
  public GemWizardSettingsHolder getSettings() {
    // Without this call the holder would still hold the option values read when the tab was built.
    myTab.fillSettings();
    return mySettings;
  }

  @Override
  protected ValidationInfo doValidate() {
    // The tab writes the bundler version into the holder on every SDK change or install, so this
    // check reflects the latest state.
    if (mySettings.getSdk() == null || mySettings.getBundlerVersion() == null){
      return new ValidationInfo(RBundle.message("gem.bundler.not.found"));
    } else return null;
  }
}
