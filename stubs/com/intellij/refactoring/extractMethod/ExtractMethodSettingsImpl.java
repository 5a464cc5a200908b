// Stand-in for the host platform's com.intellij.refactoring.extractMethod.ExtractMethodSettingsImpl.
package com.intellij.refactoring.extractMethod;

import com.intellij.refactoring.util.AbstractVariableData;

/** Extract method settings as given. */
public class ExtractMethodSettingsImpl<T> implements ExtractMethodSettings<T> {
  private final String myMethodName;
  private final AbstractVariableData[] myVariableData;
  private final T myVisibility;

  public ExtractMethodSettingsImpl(String methodName, AbstractVariableData[] variableData, T visibility) {
    myMethodName = methodName;
    myVariableData = variableData;
    myVisibility = visibility;
  }

  @Override
  public String getMethodName() {
    return myMethodName;
  }

  @Override
  public AbstractVariableData[] getAbstractVariableData() {
    return myVariableData;
  }

  @Override
  public T getVisibility() {
    return myVisibility;
  }
}
