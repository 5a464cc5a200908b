// Stand-in for the host platform's com.intellij.xdebugger.stepping.XSmartStepIntoVariant.
package com.intellij.xdebugger.stepping;

public class XSmartStepIntoVariant {
}
