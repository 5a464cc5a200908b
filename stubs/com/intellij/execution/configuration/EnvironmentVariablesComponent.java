// Stand-in for the host platform's com.intellij.execution.configuration.EnvironmentVariablesComponent.
package com.intellij.execution.configuration;

public class EnvironmentVariablesComponent {
}
