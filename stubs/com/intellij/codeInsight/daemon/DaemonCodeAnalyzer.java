// Stand-in for the host platform's com.intellij.codeInsight.daemon.DaemonCodeAnalyzer.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

/** The project's background highlighting; the stand-in host highlights on demand, so a restart only counts. */
public class DaemonCodeAnalyzer {
  private final Project myProject;
  private int myRestarts;
  private final List<PsiFile> myRestartedFiles = new ArrayList<>();

  public DaemonCodeAnalyzer(Project project) {
    myProject = project;
  }

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return project.getService(DaemonCodeAnalyzer.class);
  }

  public Project getProject() {
    return myProject;
  }

  public synchronized void restart() {
    myRestarts++;
  }

  public synchronized void restart(PsiFile file) {
    myRestartedFiles.add(file);
  }
}
