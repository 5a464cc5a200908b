// Stand-in for the host platform's com.intellij.execution.actions.RunConfigurationProducer.
package com.intellij.execution.actions;

public class RunConfigurationProducer {
}
