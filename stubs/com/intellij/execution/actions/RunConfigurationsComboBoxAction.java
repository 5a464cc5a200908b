// Stand-in for the host platform's com.intellij.execution.actions.RunConfigurationsComboBoxAction.
package com.intellij.execution.actions;

public class RunConfigurationsComboBoxAction {
}
