// Stand-in for the host platform's com.intellij.debugger.engine.JavaBreakpointHandler.
package com.intellij.debugger.engine;

public class JavaBreakpointHandler {
}
