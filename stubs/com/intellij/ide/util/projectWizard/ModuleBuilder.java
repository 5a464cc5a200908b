// Stand-in for the host platform's com.intellij.ide.util.projectWizard.ModuleBuilder.
package com.intellij.ide.util.projectWizard;

public class ModuleBuilder {
}
