// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XBreakpointHandler.
package com.intellij.xdebugger.breakpoints;

public class XBreakpointHandler<T> {
}
