// Stand-in for the host platform's com.intellij.debugger.ui.breakpoints.Breakpoint.
package com.intellij.debugger.ui.breakpoints;

public class Breakpoint {
}
