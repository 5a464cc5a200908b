// Stand-in for the host platform's com.intellij.execution.configurations.RuntimeConfigurationException.
package com.intellij.execution.configurations;

public class RuntimeConfigurationException {
}
