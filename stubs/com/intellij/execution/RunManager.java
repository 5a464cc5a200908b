// Stand-in for the host platform's com.intellij.execution.RunManager.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The run configurations of a project: templates per factory, the saved ones, the temporary one, the selected one. */
public abstract class RunManager {
  private final Project myProject;
  private final List<RunnerAndConfigurationSettings> mySettings = new ArrayList<>();
  private final Map<ConfigurationFactory, RunnerAndConfigurationSettings> myTemplates = new LinkedHashMap<>();
  private RunnerAndConfigurationSettings mySelected;

  protected RunManager(Project project) {
    myProject = project;
  }

  public static RunManager getInstance(Project project) {
    return RunManagerEx.getInstanceEx(project);
  }

  public Project getProject() {
    return myProject;
  }

  /** The factory's template for this project, made once. */
  public synchronized RunnerAndConfigurationSettings getConfigurationTemplate(ConfigurationFactory factory) {
    return myTemplates.computeIfAbsent(factory, f -> new RunnerAndConfigurationSettingsImpl(f.createTemplateConfiguration(myProject)));
  }

  /** A new configuration: a named copy of the factory's template; it is not added. */
  public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
    RunConfiguration template = getConfigurationTemplate(factory).getConfiguration();
    return new RunnerAndConfigurationSettingsImpl(factory.createConfiguration(name, template));
  }

  public RunnerAndConfigurationSettings createConfiguration(RunConfiguration configuration, ConfigurationFactory factory) {
    return new RunnerAndConfigurationSettingsImpl(configuration);
  }

  public synchronized void addConfiguration(RunnerAndConfigurationSettings settings) {
    if (!mySettings.contains(settings)) mySettings.add(settings);
  }

  /** Adds the settings as the one temporary configuration (replacing the last one) and selects it. */
  public synchronized void setTemporaryConfiguration(RunnerAndConfigurationSettings settings) {
    // Keeps only one temporary configuration in this stub, unlike the platform, which keeps
    // several up to a limit.
    if (settings == null) return;
    mySettings.removeIf(RunnerAndConfigurationSettings::isTemporary);
    settings.setTemporary(true);
    addConfiguration(settings);
    mySelected = settings;
  }

  public synchronized List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type) {
    List<RunnerAndConfigurationSettings> result = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : mySettings) {
      ConfigurationType settingsType = settings.getType();
      if (settingsType != null && settingsType.getId().equals(type.getId())) result.add(settings);
    }
    return result;
  }

  public synchronized void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
    mySelected = settings;
  }
}
