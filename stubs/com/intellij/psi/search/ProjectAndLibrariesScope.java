// Stand-in for the host platform's com.intellij.psi.search.ProjectAndLibrariesScope.
package com.intellij.psi.search;

public class ProjectAndLibrariesScope {
}
