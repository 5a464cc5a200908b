// Stand-in for the host platform's com.intellij.ide.projectView.ProjectView.
package com.intellij.ide.projectView;

public class ProjectView {
}
