// Stand-in for the host platform's com.intellij.openapi.roots.ex.ProjectRootManagerEx.
package com.intellij.openapi.roots.ex;

public class ProjectRootManagerEx {
}
