// Stand-in for the host platform's com.intellij.execution.testframework.TestFrameworkRunningModel.
package com.intellij.execution.testframework;

public class TestFrameworkRunningModel {
}
