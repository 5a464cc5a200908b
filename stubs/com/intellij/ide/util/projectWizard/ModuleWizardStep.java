// Stand-in for the host platform's com.intellij.ide.util.projectWizard.ModuleWizardStep.
package com.intellij.ide.util.projectWizard;

public class ModuleWizardStep {
}
