// Stand-in for the host platform's com.intellij.execution.configurations.ConfigurationTypeUtil.
package com.intellij.execution.configurations;

public class ConfigurationTypeUtil {
}
