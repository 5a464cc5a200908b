// Stand-in for the host platform's com.intellij.execution.RunnerAndConfigurationSettings.
package com.intellij.execution;

public class RunnerAndConfigurationSettings {
}
