// Stand-in for the host platform's com.intellij.execution.actions.LazyRunConfigurationProducer.
package com.intellij.execution.actions;

public class LazyRunConfigurationProducer<T> {
}
