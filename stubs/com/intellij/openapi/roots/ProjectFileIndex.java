// Stand-in for the host platform's com.intellij.openapi.roots.ProjectFileIndex.
package com.intellij.openapi.roots;

public class ProjectFileIndex {
}
