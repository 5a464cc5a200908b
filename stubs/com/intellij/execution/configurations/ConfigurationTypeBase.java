// Stand-in for the host platform's com.intellij.execution.configurations.ConfigurationTypeBase.
package com.intellij.execution.configurations;

public class ConfigurationTypeBase {
}
