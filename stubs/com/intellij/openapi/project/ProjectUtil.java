// Stand-in for the host platform's com.intellij.openapi.project.ProjectUtil.
package com.intellij.openapi.project;

public class ProjectUtil {
}
