// Stand-in for the host platform's com.intellij.openapi.projectRoots.ProjectJdkTable.
package com.intellij.openapi.projectRoots;

public class ProjectJdkTable {
}
