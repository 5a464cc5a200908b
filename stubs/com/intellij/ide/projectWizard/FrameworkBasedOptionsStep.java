// Stand-in for the host platform's com.intellij.ide.projectWizard.FrameworkBasedOptionsStep.
package com.intellij.ide.projectWizard;

public class FrameworkBasedOptionsStep<T, U> {
}
