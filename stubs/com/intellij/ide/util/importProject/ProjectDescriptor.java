// Stand-in for the host platform's com.intellij.ide.util.importProject.ProjectDescriptor.
package com.intellij.ide.util.importProject;

public class ProjectDescriptor {
}
