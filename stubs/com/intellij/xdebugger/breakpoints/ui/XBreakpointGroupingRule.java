// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.ui.XBreakpointGroupingRule.
package com.intellij.xdebugger.breakpoints.ui;

public class XBreakpointGroupingRule<T, U> {
}
