// Stand-in for the host platform's com.intellij.xdebugger.frame.XNavigatable.
package com.intellij.xdebugger.frame;

public class XNavigatable {
}
