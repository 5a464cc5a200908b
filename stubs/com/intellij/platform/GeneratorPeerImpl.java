// Stand-in for the host platform's com.intellij.platform.GeneratorPeerImpl.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** A generator peer over fixed settings and a fixed form; subclasses give their own. */
public class GeneratorPeerImpl<T> implements ProjectGeneratorPeer<T> {
  private final T mySettings;
  private final JComponent myComponent;

  public GeneratorPeerImpl() {
    this(null, new JPanel());
  }

  public GeneratorPeerImpl(T settings, JComponent component) {
    mySettings = settings;
    myComponent = component;
  }

  @Override
  public JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void buildUI(SettingsStep settingsStep) {
    settingsStep.addExpertPanel(getComponent());
  }

  @Override
  public T getSettings() {
    return mySettings;
  }

  @Override
  public ValidationInfo validate() {
    return null;
  }

  @Override
  public boolean isBackgroundJobRunning() {
    return false;
  }
}
