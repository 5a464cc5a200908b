// Stand-in for the host platform's com.intellij.debugger.engine.JavaBreakpointHandlerFactory.
package com.intellij.debugger.engine;

public interface JavaBreakpointHandlerFactory {
}
