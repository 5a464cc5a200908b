// Stand-in for the host platform's com.intellij.execution.testframework.sm.runner.SMTestLocator.
package com.intellij.execution.testframework.sm.runner;

public interface SMTestLocator {
}
