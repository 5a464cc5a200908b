// Stand-in for the Java debugger's com.intellij.debugger.engine.JavaBreakpointHandler.
package com.intellij.debugger.engine;

import com.intellij.debugger.ui.breakpoints.Breakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Turns a type's debugger breakpoints into the Java debugger's own, kept while they are registered. */
public class JavaBreakpointHandler extends XBreakpointHandler {
  protected final DebugProcessImpl myProcess;
  private final Map<XBreakpoint<?>, Breakpoint> myBreakpoints = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  public JavaBreakpointHandler(Class<? extends XBreakpointType<?, ?>> breakpointTypeClass, DebugProcessImpl process) {
    super((Class)breakpointTypeClass);
    myProcess = process;
  }

  protected Breakpoint createJavaBreakpoint(XBreakpoint xBreakpoint) {
    return null;
  }

  @Override
  public void registerBreakpoint(XBreakpoint breakpoint) {
    // The stub only keeps the pair, while the Java debugger also sets the breakpoint's requests in
    // the VM.
    Breakpoint javaBreakpoint = createJavaBreakpoint(breakpoint);
    if (javaBreakpoint != null) myBreakpoints.put(breakpoint, javaBreakpoint);
  }

  @Override
  public void unregisterBreakpoint(XBreakpoint breakpoint, boolean temporary) {
    myBreakpoints.remove(breakpoint);
  }
}
