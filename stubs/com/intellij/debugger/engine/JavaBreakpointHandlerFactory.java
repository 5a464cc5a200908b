// Stand-in for the Java debugger's com.intellij.debugger.engine.JavaBreakpointHandlerFactory.
package com.intellij.debugger.engine;

/** Makes a Java debug process's handler of one breakpoint type (registered as com.intellij.debugger.javaBreakpointHandlerFactory). */
public interface JavaBreakpointHandlerFactory {
  JavaBreakpointHandler createHandler(DebugProcessImpl debugProcess);
}
