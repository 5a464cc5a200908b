// Stand-in for the host platform's com.intellij.xdebugger.frame.XValueChildrenList.
package com.intellij.xdebugger.frame;

public class XValueChildrenList {
}
