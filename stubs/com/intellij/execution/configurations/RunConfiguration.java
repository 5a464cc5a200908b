// Stand-in for the host platform's com.intellij.execution.configurations.RunConfiguration.
package com.intellij.execution.configurations;

public interface RunConfiguration {
}
