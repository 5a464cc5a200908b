// Stand-in for the host platform's com.intellij.execution.testframework.sm.runner.SMTestProxy.
package com.intellij.execution.testframework.sm.runner;

public class SMTestProxy {
}
