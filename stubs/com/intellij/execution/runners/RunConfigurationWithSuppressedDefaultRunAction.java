// Stand-in for the host platform's com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction.
package com.intellij.execution.runners;

public interface RunConfigurationWithSuppressedDefaultRunAction {
}
