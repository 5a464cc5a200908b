// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XBreakpointProperties.
package com.intellij.xdebugger.breakpoints;

public class XBreakpointProperties<T> {
}
