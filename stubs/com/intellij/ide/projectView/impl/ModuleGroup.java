// Stand-in for the host platform's com.intellij.ide.projectView.impl.ModuleGroup.
package com.intellij.ide.projectView.impl;

import java.util.Arrays;
import java.util.List;

/** A group of modules, named by its path of group names. */
public class ModuleGroup {
  private final List<String> myGroupPath;

  public ModuleGroup(List<String> groupPath) {
    myGroupPath = List.copyOf(groupPath);
  }

  public String[] getGroupPath() {
    return myGroupPath.toArray(new String[0]);
  }

  public String presentableText() {
    return myGroupPath.isEmpty() ? "" : myGroupPath.get(myGroupPath.size() - 1);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ModuleGroup other && myGroupPath.equals(other.myGroupPath);
  }

  @Override
  public int hashCode() {
    return myGroupPath.hashCode();
  }

  @Override
  public String toString() {
    return String.join("/", myGroupPath);
  }
}
