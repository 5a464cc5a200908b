// Stand-in for the host platform's com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties.
package com.intellij.execution.testframework.sm.runner;

public class SMTRunnerConsoleProperties {
}
