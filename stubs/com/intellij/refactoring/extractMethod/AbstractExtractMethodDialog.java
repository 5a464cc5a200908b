// Stand-in for the host platform's com.intellij.refactoring.extractMethod.AbstractExtractMethodDialog.
package com.intellij.refactoring.extractMethod;

import com.intellij.refactoring.util.AbstractVariableData;

import java.util.List;

/** The extract method dialog's helpers. */
public abstract class AbstractExtractMethodDialog {
  /** One variable a name, passed as a parameter under its own name. */
  public static AbstractVariableData[] createVariableDataByNames(List<String> names) {
    AbstractVariableData[] result = new AbstractVariableData[names.size()];
    for (int i = 0; i < result.length; i++) {
      AbstractVariableData data = new AbstractVariableData();
      data.name = names.get(i);
      data.originalName = names.get(i);
      data.passAsParameter = true;
      result[i] = data;
    }
    return result;
  }
}
