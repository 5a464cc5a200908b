// Stand-in for the host platform's com.intellij.execution.actions.ConfigurationContext.
package com.intellij.execution.actions;

public class ConfigurationContext {
}
