// Stand-in for the host platform's com.intellij.execution.configuration.RunConfigurationExtensionsManager.
package com.intellij.execution.configuration;

public class RunConfigurationExtensionsManager<T, U> {
}
