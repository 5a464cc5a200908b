// Stand-in for the host platform's com.intellij.openapi.startup.StartupActivity.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

/** Work run once a project is open; registered under com.intellij.postStartupActivity. */
public interface StartupActivity {
  void runActivity(Project project);

  interface DumbAware extends StartupActivity, com.intellij.openapi.project.DumbAware {
  }

  interface Background extends StartupActivity, com.intellij.openapi.project.DumbAware {
  }
}
