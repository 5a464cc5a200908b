// Stand-in for the host platform's com.intellij.ide.util.projectWizard.AbstractNewProjectStep.
package com.intellij.ide.util.projectWizard;

public class AbstractNewProjectStep {
}
