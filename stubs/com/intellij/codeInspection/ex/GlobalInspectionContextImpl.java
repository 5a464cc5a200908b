// Stand-in for the host platform's com.intellij.codeInspection.ex.GlobalInspectionContextImpl.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;

/** A batch run of inspections over the project: the tools that run, by short name. */
public class GlobalInspectionContextImpl implements GlobalInspectionContext {
  private final Project myProject;
  private final Map<String, Tools> myTools = new LinkedHashMap<>();

  public GlobalInspectionContextImpl(Project project) {
    myProject = project;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  public Map<String, Tools> getTools() {
    return myTools;
  }

  public void addTool(Tools tools) {
    myTools.put(tools.getShortName(), tools);
  }
}
