// Stand-in for the host platform's com.intellij.execution.configurations.ParamsGroup.
package com.intellij.execution.configurations;

import java.util.List;

/** A named group of command line parameters, kept together inside a ParametersList. */
public class ParamsGroup implements Cloneable {
  private final String myGroupId;
  private ParametersList myParamList = new ParametersList();

  public ParamsGroup(String groupId) {
    myGroupId = groupId;
  }

  public String getId() {
    return myGroupId;
  }

  public void addParameter(String parameter) {
    myParamList.add(parameter);
  }

  public void addParameters(String... parameters) {
    for (String parameter : parameters) addParameter(parameter);
  }

  public void addParameters(List<String> parameters) {
    for (String parameter : parameters) addParameter(parameter);
  }

  public void addParametersString(String parametersString) {
    addParameters(ParametersList.parse(parametersString));
  }

  public List<String> getParameters() {
    return myParamList.getList();
  }

  public ParametersList getParametersList() {
    return myParamList;
  }

  @Override
  public ParamsGroup clone() {
    try {
      ParamsGroup clone = (ParamsGroup)super.clone();
      clone.myParamList = myParamList.clone();
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return myGroupId + ":" + myParamList;
  }
}
