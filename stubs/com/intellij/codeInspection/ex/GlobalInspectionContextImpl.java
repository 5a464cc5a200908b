// Stand-in for the host platform's com.intellij.codeInspection.ex.GlobalInspectionContextImpl.
package com.intellij.codeInspection.ex;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;

/** A batch run of inspections over the project: the tools that run, by short name. */
public class GlobalInspectionContextImpl implements GlobalInspectionContext {
  private final Project myProject;
  private final Map<String, Tools> myTools = new LinkedHashMap<>();
  private final StdJobDescriptors myStdJobDescriptors = new StdJobDescriptors();
  private AnalysisScope myCurrentScope;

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

  /** The scope of the run; the whole project unless another was set. */
  public AnalysisScope getCurrentScope() {
    if (myCurrentScope == null) myCurrentScope = new AnalysisScope(myProject);
    return myCurrentScope;
  }

  public void setCurrentScope(AnalysisScope scope) {
    myCurrentScope = scope;
  }

  public StdJobDescriptors getStdJobDescriptors() {
    return myStdJobDescriptors;
  }

  /** Counts one more step of the job done and prints what it was. */
  public void incrementJobDoneAmount(JobDescriptor job, String message) {
    job.setDoneAmount(job.getDoneAmount() + 1);
    // Each step goes to standard output, unlike the platform, which shows it in progress.
    System.out.println(job.getDisplayName() + ": " + message);
  }
}
