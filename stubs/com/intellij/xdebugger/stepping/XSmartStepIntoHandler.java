// Stand-in for the host platform's com.intellij.xdebugger.stepping.XSmartStepIntoHandler.
package com.intellij.xdebugger.stepping;

public class XSmartStepIntoHandler<T> {
}
