// Stand-in for the host platform's com.intellij.debugger.ui.breakpoints.LineBreakpoint.
package com.intellij.debugger.ui.breakpoints;

public class LineBreakpoint {
}
