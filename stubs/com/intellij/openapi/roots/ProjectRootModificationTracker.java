// Stand-in for the host platform's com.intellij.openapi.roots.ProjectRootModificationTracker.
package com.intellij.openapi.roots;

public class ProjectRootModificationTracker {
}
