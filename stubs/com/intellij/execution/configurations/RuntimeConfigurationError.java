// Stand-in for the host platform's com.intellij.execution.configurations.RuntimeConfigurationError.
package com.intellij.execution.configurations;

/** A run configuration that cannot run as it is set. */
public class RuntimeConfigurationError extends RuntimeConfigurationException {
  public RuntimeConfigurationError(String message) {
    super(message);
  }
}
