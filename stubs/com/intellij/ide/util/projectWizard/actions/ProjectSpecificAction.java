// Stand-in for the host platform's com.intellij.ide.util.projectWizard.actions.ProjectSpecificAction.
package com.intellij.ide.util.projectWizard.actions;

public class ProjectSpecificAction {
}
