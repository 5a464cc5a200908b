// Stand-in for the host platform's com.intellij.ide.util.projectWizard.AbstractNewProjectDialog.
package com.intellij.ide.util.projectWizard;

public class AbstractNewProjectDialog {
}
