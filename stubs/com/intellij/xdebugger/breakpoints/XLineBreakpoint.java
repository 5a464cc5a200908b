// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XLineBreakpoint.
package com.intellij.xdebugger.breakpoints;

public class XLineBreakpoint<T> {
}
