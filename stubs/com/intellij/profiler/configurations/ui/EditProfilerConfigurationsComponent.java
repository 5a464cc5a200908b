// Stand-in for the profiler framework's com.intellij.profiler.configurations.ui.EditProfilerConfigurationsComponent.
package com.intellij.profiler.configurations.ui;

import com.intellij.openapi.options.Configurable;
import com.intellij.profiler.api.configurations.ProfilerRunConfigurationsManager;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The settings page of one settings group's profiler configurations: lists them. */
public class EditProfilerConfigurationsComponent implements Configurable {
  private final String mySettingsGroup;
  private final String myHelpTopic;

  public EditProfilerConfigurationsComponent(String settingsGroup, String helpTopic) {
    mySettingsGroup = settingsGroup;
    myHelpTopic = helpTopic;
  }

  @Override
  public String getDisplayName() {
    return mySettingsGroup;
  }

  public String getHelpTopic() {
    return myHelpTopic;
  }

  @Override
  public JComponent createComponent() {
    JPanel panel = new JPanel();
    ProfilerRunConfigurationsManager.getInstance().getConfigurations().forEach(state -> panel.add(new JLabel(state.getDisplayName())));
    return panel;
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }
}
