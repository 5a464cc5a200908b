// Stand-in for the Sass plug-in: org.jetbrains.plugins.sass.extensions.compass.CompassConfigurable.
package org.jetbrains.plugins.sass.extensions.compass;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

/** The Compass settings of a module: whether Compass support is on, and its config file. */
public class CompassConfigurable implements Configurable {
  private final Module myModule;
  private final CompassSassExtension myExtension;
  private final boolean myFullMode;
  private final JCheckBox myEnabled = new JCheckBox("Enable Compass support");
  private final JTextField myConfigPath = new JTextField();
  private boolean myAppliedEnabled;
  private String myAppliedConfigPath = "";

  public CompassConfigurable(Module module, CompassSassExtension extension, boolean fullMode) {
    myModule = module;
    myExtension = extension;
    myFullMode = fullMode;
  }

  public Module getModule() {
    return myModule;
  }

  public CompassSassExtension getExtension() {
    return myExtension;
  }

  @Override
  public String getDisplayName() {
    return "Compass";
  }

  @Override
  public JComponent createComponent() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(myEnabled, BorderLayout.NORTH);
    if (myFullMode) panel.add(myConfigPath, BorderLayout.CENTER);
    reset();
    return panel;
  }

  @Override
  public boolean isModified() {
    return myEnabled.isSelected() != myAppliedEnabled || !myConfigPath.getText().equals(myAppliedConfigPath);
  }

  @Override
  public void apply() {
    // Applied values live only in this object and are never saved, unlike the plug-in's page,
    // which keeps them in the module's Compass settings.
    myAppliedEnabled = myEnabled.isSelected();
    myAppliedConfigPath = myConfigPath.getText();
  }

  @Override
  public void reset() {
    myEnabled.setSelected(myAppliedEnabled);
    myConfigPath.setText(myAppliedConfigPath);
  }

  public String getConfigPath() {
    return myAppliedConfigPath;
  }
}
