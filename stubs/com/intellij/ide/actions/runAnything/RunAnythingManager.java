// Stand-in for the host platform's com.intellij.ide.actions.runAnything.RunAnythingManager.
package com.intellij.ide.actions.runAnything;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Opens the "run anything" popup of a project; the stand-in host has no popup, so it prints the command typed in. */
public class RunAnythingManager {
  private static final Map<Project, RunAnythingManager> ourManagers = new ConcurrentHashMap<>();

  private String myLastCommand;

  public static RunAnythingManager getInstance(Project project) {
    return ourManagers.computeIfAbsent(project, p -> new RunAnythingManager());
  }

  public void show(String searchText, boolean selectSearchText, AnActionEvent initEvent) {
    myLastCommand = searchText;
    System.out.println("[run anything] " + searchText);
  }
}
