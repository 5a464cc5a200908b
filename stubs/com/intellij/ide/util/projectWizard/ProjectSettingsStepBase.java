// Stand-in for the host platform's com.intellij.ide.util.projectWizard.ProjectSettingsStepBase.
package com.intellij.ide.util.projectWizard;

public class ProjectSettingsStepBase<T> {
}
