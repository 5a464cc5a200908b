// Stand-in for the host platform's com.intellij.codeInspection.ex.Tools.
package com.intellij.codeInspection.ex;

import java.util.List;

/** One inspection of a profile, with the state it runs in. */
public class Tools {
  private final InspectionToolWrapper myTool;
  private boolean myEnabled;

  public Tools(InspectionToolWrapper tool, boolean enabled) {
    myTool = tool;
    myEnabled = enabled;
  }

  public InspectionToolWrapper getTool() {
    return myTool;
  }

  public List<InspectionToolWrapper> getTools() {
    return List.of(myTool);
  }

  public String getShortName() {
    return myTool.getShortName();
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }
}
