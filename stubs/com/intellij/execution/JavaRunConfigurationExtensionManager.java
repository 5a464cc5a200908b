// Stand-in for the host platform's com.intellij.execution.JavaRunConfigurationExtensionManager.
package com.intellij.execution;

public class JavaRunConfigurationExtensionManager {
}
