// Stand-in for the host platform's com.intellij.openapi.project.ProjectManager.
package com.intellij.openapi.project;

public class ProjectManager {
}
