// Stand-in for the host platform's com.intellij.execution.configurations.ConfigurationFactory.
package com.intellij.execution.configurations;

import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** Makes run configurations of one type: a template for a project, and named copies of a template. */
public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) {
    myType = type;
  }

  public ConfigurationType getType() {
    return myType;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  /** A copy of the template under the given name. */
  public RunConfiguration createConfiguration(String name, RunConfiguration template) {
    RunConfiguration configuration = template.clone();
    configuration.setName(name);
    return configuration;
  }

  public String getId() {
    return getName();
  }

  public String getName() {
    return myType == null ? getClass().getSimpleName() : myType.getDisplayName();
  }

  public Icon getIcon() {
    return myType == null ? null : myType.getIcon();
  }

  public boolean isApplicable(Project project) {
    return true;
  }

  public Class<? extends BaseState> getOptionsClass() {
    return null;
  }

  @Override
  public String toString() {
    return getName();
  }
}
