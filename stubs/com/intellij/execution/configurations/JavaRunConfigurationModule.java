// Stand-in for the host platform's com.intellij.execution.configurations.JavaRunConfigurationModule.
package com.intellij.execution.configurations;

public class JavaRunConfigurationModule {
}
