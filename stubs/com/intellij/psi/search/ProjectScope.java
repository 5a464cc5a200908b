// Stand-in for the host platform's com.intellij.psi.search.ProjectScope.
package com.intellij.psi.search;

public class ProjectScope {
}
