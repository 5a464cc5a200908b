// Stand-in for the host platform's com.intellij.execution.actions.ConfigurationFromContext.
package com.intellij.execution.actions;

public class ConfigurationFromContext {
}
