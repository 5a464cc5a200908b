// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XBreakpointType.
package com.intellij.xdebugger.breakpoints;

public class XBreakpointType<T, U> {
}
