// Stand-in for the host platform's com.intellij.execution.configurations.WrappingRunConfiguration.
package com.intellij.execution.configurations;

public class WrappingRunConfiguration {
}
