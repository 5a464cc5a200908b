// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel.
package com.intellij.openapi.roots.ui.configuration.projectRoot;

public class ProjectSdksModel {
}
