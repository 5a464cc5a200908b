// Stand-in for the host platform's com.intellij.execution.configurations.RunConfigurationBase.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.InvalidDataException;
import org.jdom.Element;

import javax.swing.Icon;

/** The common part of run configurations: project, factory and name; saved as a "name" attribute. */
public abstract class RunConfigurationBase<T> extends UserDataHolderBase implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;
  private boolean myAllowRunningInParallel;

  protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    myProject = project;
    myFactory = factory;
    myName = name;
  }

  @Override
  public ConfigurationFactory getFactory() {
    return myFactory;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public void setName(String name) {
    myName = name;
  }

  @Override
  public Icon getIcon() {
    return myFactory == null ? null : myFactory.getIcon();
  }

  public void setAllowRunningInParallel(boolean value) {
    myAllowRunningInParallel = value;
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  @Override
  @SuppressWarnings("unchecked")
  public RunConfigurationBase<T> clone() {
    try {
      RunConfigurationBase<T> copy = (RunConfigurationBase<T>)super.clone();
      copy.unshareUserData();
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    String name = element.getAttributeValue("name");
    if (name != null) myName = name;
  }

  @Override
  public void writeExternal(Element element) {
    if (myName != null) element.setAttribute("name", myName);
  }

  @Override
  public String toString() {
    return getType() == null ? String.valueOf(myName) : getType().getDisplayName() + ": " + myName;
  }
}
