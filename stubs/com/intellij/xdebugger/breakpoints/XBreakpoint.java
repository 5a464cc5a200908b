// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XBreakpoint.
package com.intellij.xdebugger.breakpoints;

public class XBreakpoint<T> {
}
