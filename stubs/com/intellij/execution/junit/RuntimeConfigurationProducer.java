// Stand-in for the host platform's com.intellij.execution.junit.RuntimeConfigurationProducer.
package com.intellij.execution.junit;

public class RuntimeConfigurationProducer {
}
