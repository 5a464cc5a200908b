// Stand-in for the host platform's com.intellij.ide.util.projectWizard.SettingsStep.
package com.intellij.ide.util.projectWizard;

public class SettingsStep {
}
