// Stand-in for the host platform's com.intellij.ide.projectView.ProjectView.
package com.intellij.ide.projectView;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The project tool window's view; the stand-in host shows none, so refreshing only counts. */
public class ProjectView {
  private static final Map<Project, ProjectView> ourViews = new ConcurrentHashMap<>();

  private final Project myProject;
  private int myRefreshCount;

  private ProjectView(Project project) {
    myProject = project;
  }

  public static ProjectView getInstance(Project project) {
    return ourViews.computeIfAbsent(project, ProjectView::new);
  }

  public Project getProject() {
    return myProject;
  }

  public void refresh() {
    myRefreshCount++;
  }
}
