// Stand-in for the host platform's com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction.
package com.intellij.execution.testframework.actions;

public class AbstractRerunFailedTestsAction {
}
