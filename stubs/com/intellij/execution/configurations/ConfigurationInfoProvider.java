// Stand-in for the host platform's com.intellij.execution.configurations.ConfigurationInfoProvider.
package com.intellij.execution.configurations;

public class ConfigurationInfoProvider {
}
