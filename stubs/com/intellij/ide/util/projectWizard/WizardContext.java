// Stand-in for the host platform's com.intellij.ide.util.projectWizard.WizardContext.
package com.intellij.ide.util.projectWizard;

public class WizardContext {
}
