// Stand-in for the host platform's com.intellij.execution.configuration.RunConfigurationExtensionBase.
package com.intellij.execution.configuration;

public class RunConfigurationExtensionBase<T> {
}
