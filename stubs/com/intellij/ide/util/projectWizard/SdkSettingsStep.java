// Stand-in for the host platform's com.intellij.ide.util.projectWizard.SdkSettingsStep.
package com.intellij.ide.util.projectWizard;

public class SdkSettingsStep {
}
