// Stand-in for the host platform's com.intellij.execution.configurations.SimpleConfigurationType.
package com.intellij.execution.configurations;

public class SimpleConfigurationType {
}
