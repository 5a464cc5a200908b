// Stand-in for the host platform's com.intellij.execution.testframework.AbstractTestProxy.
package com.intellij.execution.testframework;

public class AbstractTestProxy {
}
