// Stand-in for the host platform's com.intellij.refactoring.util.AbstractVariableData.
package com.intellij.refactoring.util;

/** A variable of extracted code: its old name, its new name, and whether it is passed in. */
public class AbstractVariableData {
  public String name;
  public String originalName;
  public boolean passAsParameter = true;

  public String getName() {
    return name;
  }

  public String getOriginalName() {
    return originalName;
  }

  public boolean isPassAsParameter() {
    return passAsParameter;
  }
}
