// Stand-in for the host platform's com.intellij.xdebugger.impl.breakpoints.XBreakpointBase.
package com.intellij.xdebugger.impl.breakpoints;

public class XBreakpointBase {
}
