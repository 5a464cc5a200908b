// Stand-in for the host platform's com.intellij.openapi.ui.playback.PlaybackContext.
package com.intellij.openapi.ui.playback;

import com.intellij.openapi.project.Project;

/** Where a recorded script's commands run: the project, and where messages go. */
public class PlaybackContext {
  private final Project myProject;

  public PlaybackContext(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public void message(String text, int line) {
    System.out.println("[playback] " + line + ": " + text);
  }

  public void error(String text, int line) {
    System.out.println("[playback error] " + line + ": " + text);
  }
}
