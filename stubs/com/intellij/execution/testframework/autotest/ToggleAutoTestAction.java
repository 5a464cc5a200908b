// Stand-in for the host platform's com.intellij.execution.testframework.autotest.ToggleAutoTestAction.
package com.intellij.execution.testframework.autotest;

public class ToggleAutoTestAction {
}
