// Stand-in for the host platform's com.intellij.execution.configurations.LocatableConfigurationBase.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

/** A run configuration made for a place in the code, whose name can be generated from it. */
public abstract class LocatableConfigurationBase<T> extends RunConfigurationBase<T> implements LocatableConfiguration {
  private boolean myGeneratedName = true;

  protected LocatableConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  protected LocatableConfigurationBase(Project project, ConfigurationFactory factory) {
    this(project, factory, null);
  }

  @Override
  public boolean isGeneratedName() {
    return myGeneratedName && getName() != null && (getName().equals(suggestedName()) || getName().equals(myGivenGeneratedName));
  }

  @Override
  public String suggestedName() {
    return null;
  }

  public void setGeneratedName() {
    myGeneratedName = true;
    String name = suggestedName();
    if (name != null) setName(name);
  }

  @Override
  public void setName(String name) {
    super.setName(name);
  }

  /** Names the configuration with a name made from its place in the code; it counts as generated while it keeps it. */
  public void setGeneratedName(String name) {
    myGeneratedName = true;
    myGivenGeneratedName = name;
    setName(name);
  }

  private String myGivenGeneratedName;
}
