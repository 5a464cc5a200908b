// Stand-in for the host platform's com.intellij.problems.WolfTheProblemSolver.
package com.intellij.problems;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashSet;
import java.util.Set;

/** Knows the project's files that have errors. */
public class WolfTheProblemSolver {
  private final Project myProject;
  private final Set<VirtualFile> myProblemFiles = new LinkedHashSet<>();

  public WolfTheProblemSolver(Project project) {
    myProject = project;
  }

  public static WolfTheProblemSolver getInstance(Project project) {
    return project.getService(WolfTheProblemSolver.class);
  }

  public synchronized void reportProblems(VirtualFile file) {
    myProblemFiles.add(file);
  }

  /** Whether a file with errors meets the condition (lies beneath a node, say). */
  public synchronized boolean hasProblemFilesBeneath(Condition<VirtualFile> condition) {
    for (VirtualFile file : myProblemFiles) {
      if (condition.value(file)) return true;
    }
    return false;
  }
}
