// Stand-in for the host platform's com.intellij.xdebugger.frame.XValue.
package com.intellij.xdebugger.frame;

public class XValue {
}
