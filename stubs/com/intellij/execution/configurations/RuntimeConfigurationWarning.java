// Stand-in for the host platform's com.intellij.execution.configurations.RuntimeConfigurationWarning.
package com.intellij.execution.configurations;

/** A run configuration that can run, though something in it looks wrong. */
public class RuntimeConfigurationWarning extends RuntimeConfigurationException {
  public RuntimeConfigurationWarning(String message) {
    super(message);
  }
}
