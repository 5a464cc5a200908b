// Stand-in for the host platform's com.intellij.execution.configurations.LocatableConfiguration.
package com.intellij.execution.configurations;

/** A run configuration that can name itself after what it runs. */
public interface LocatableConfiguration extends RunConfiguration {
  boolean isGeneratedName();

  String suggestedName();
}
