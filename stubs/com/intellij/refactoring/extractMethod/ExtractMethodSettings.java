// Stand-in for the host platform's com.intellij.refactoring.extractMethod.ExtractMethodSettings.
package com.intellij.refactoring.extractMethod;

import com.intellij.refactoring.util.AbstractVariableData;

/** What extract method was told: the name, the variables and the visibility. */
public interface ExtractMethodSettings<T> {
  String getMethodName();

  AbstractVariableData[] getAbstractVariableData();

  T getVisibility();
}
