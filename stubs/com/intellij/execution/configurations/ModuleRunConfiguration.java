// Stand-in for the host platform's com.intellij.execution.configurations.ModuleRunConfiguration.
package com.intellij.execution.configurations;

/** A run configuration that runs within modules. */
public interface ModuleRunConfiguration extends RunConfiguration, ModuleRunProfile {
}
