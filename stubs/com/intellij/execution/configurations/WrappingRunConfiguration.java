// Stand-in for the host platform's com.intellij.execution.configurations.WrappingRunConfiguration.
package com.intellij.execution.configurations;

/** A run configuration that wraps another one. */
public interface WrappingRunConfiguration<T extends RunConfiguration> {
  T getPeer();
}
