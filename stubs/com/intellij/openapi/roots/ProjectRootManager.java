// Stand-in for the host platform's com.intellij.openapi.roots.ProjectRootManager.
package com.intellij.openapi.roots;

public class ProjectRootManager {
}
