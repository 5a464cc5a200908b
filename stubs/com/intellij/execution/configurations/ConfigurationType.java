// Stand-in for the host platform's com.intellij.execution.configurations.ConfigurationType.
package com.intellij.execution.configurations;

public interface ConfigurationType {
}
