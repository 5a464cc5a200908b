// Stand-in for the host platform's com.intellij.ide.util.projectWizard.EmptyModuleBuilder.
package com.intellij.ide.util.projectWizard;

public class EmptyModuleBuilder {
}
