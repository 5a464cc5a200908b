// Stand-in for the host platform's com.intellij.execution.configurations.RunnerSettings.
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
