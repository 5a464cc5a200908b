// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XLineBreakpointType.
package com.intellij.xdebugger.breakpoints;

public class XLineBreakpointType<T> {
}
