// Stand-in for the host platform's com.intellij.openapi.wm.IdeFrame.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

/** A window of the host showing a project. */
public interface IdeFrame {
  StatusBar getStatusBar();

  Project getProject();
}
