// Stand-in for the host platform's com.intellij.execution.configurations.RunConfigurationModule.
package com.intellij.execution.configurations;

public class RunConfigurationModule {
}
