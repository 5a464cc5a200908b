// Stand-in for the host platform's com.intellij.execution.configurations.RunConfigurationBase.
package com.intellij.execution.configurations;

public class RunConfigurationBase {
}
