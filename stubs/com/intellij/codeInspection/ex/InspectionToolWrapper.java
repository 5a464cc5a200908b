// Stand-in for the host platform's com.intellij.codeInspection.ex.InspectionToolWrapper.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.InspectionProfileEntry;

/** An inspection as a profile holds it. */
public class InspectionToolWrapper {
  private final InspectionProfileEntry myTool;

  public InspectionToolWrapper(InspectionProfileEntry tool) {
    myTool = tool;
  }

  public InspectionProfileEntry getTool() {
    return myTool;
  }

  public String getShortName() {
    return myTool.getShortName();
  }

  public String getDisplayName() {
    return myTool.getDisplayName();
  }
}
