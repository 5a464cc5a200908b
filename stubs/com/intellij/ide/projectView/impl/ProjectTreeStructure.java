// Stand-in for the host platform's com.intellij.ide.projectView.impl.ProjectTreeStructure.
package com.intellij.ide.projectView.impl;

public class ProjectTreeStructure {
}
