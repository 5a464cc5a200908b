// Stand-in for the host platform's com.intellij.execution.configurations.ModuleBasedConfiguration.
package com.intellij.execution.configurations;

public class ModuleBasedConfiguration<T, U> {
}
