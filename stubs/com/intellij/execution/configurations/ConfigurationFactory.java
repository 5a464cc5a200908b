// Stand-in for the host platform's com.intellij.execution.configurations.ConfigurationFactory.
package com.intellij.execution.configurations;

public class ConfigurationFactory {
}
