/*
 * Tracks exception breakpoints by exception class name and forwards them to the debug process. Two
 * maps keyed by the same name are kept in step by addBreakPoint and removeBreakPoint. One maps to
 * the backend breakpoint object and the other to the IDE breakpoint, so a suspension event
 * reporting an exception type can be traced back to its IDE breakpoint. There is one entry per
 * name: registering a second IDE breakpoint for the same exception reuses the backend object and
 * replaces the stored IDE breakpoint.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.breakpoints.RubyExceptionBreakpointProperties;
import org.jetbrains.plugins.ruby.ruby.debugger.breakpoints.RubyExceptionBreakpointType;
import org.rubyforge.debugcommons.RubyDebugEvent;
import org.rubyforge.debugcommons.model.ExceptionSuspensionPoint;
import org.rubyforge.debugcommons.model.SuspensionPoint;

public class RubyExceptionBreakpointHandler extends XBreakpointHandler<XBreakpoint<RubyExceptionBreakpointProperties>> {

  final HashMap<String, MyIRubyExceptionBreakpoint> myName2BreakpointMap = new HashMap<>();
  final HashMap<String, XBreakpoint<RubyExceptionBreakpointProperties>> myName2XBreakpointMap = new HashMap<>();
  protected RubyDebugProcess myDebugProcess;

  public RubyExceptionBreakpointHandler(@NotNull RubyDebugProcess debugProcess) {
    super(RubyExceptionBreakpointType.class);
    myDebugProcess = debugProcess;
  }

  @Override
  public void registerBreakpoint(@NotNull final XBreakpoint<RubyExceptionBreakpointProperties> breakpoint) {
    final RubyExceptionBreakpointProperties properties = breakpoint.getProperties();
    assert properties != null : "properties cannot be null";
    final String exception = properties.myException;
    assert exception != null : "exception name cannot be null";
    // The backend object is reused when the name is already mapped. For example, two breakpoints
    // on the same exception share one object, the second overwrites the IDE-breakpoint entry, and
    // the debug process is still given that object again.
    MyIRubyExceptionBreakpoint rBreakpoint = myName2BreakpointMap.get(exception);
    if (rBreakpoint == null) {
      rBreakpoint = new MyIRubyExceptionBreakpoint(exception);
    }
    addBreakPoint(exception, rBreakpoint, breakpoint);

    myDebugProcess.addBreakPoint(rBreakpoint);
  }

  @Override
  public void unregisterBreakpoint(@NotNull final XBreakpoint<RubyExceptionBreakpointProperties> breakpoint, final boolean temporary) {
    final RubyExceptionBreakpointProperties properties = breakpoint.getProperties();
    assert properties != null : "properties cannot be null";
    final String exception = properties.myException;
    // The backend breakpoint is always removed from the debug process. The map entries are dropped
    // only for a non-temporary unregistration, so a later re-registration finds and reuses the
    // same object.
    final MyIRubyExceptionBreakpoint rBreakpoint = myName2BreakpointMap.get(exception);
    if (rBreakpoint != null) {
      myDebugProcess.removeBreakPoint(rBreakpoint);
    }
    if (!temporary) {
      removeBreakPoint(exception);
    }
  }

  protected void removeBreakPoint(String exception) {
    myName2BreakpointMap.remove(exception);
    myName2XBreakpointMap.remove(exception);
  }

  protected void addBreakPoint(String exception, MyIRubyExceptionBreakpoint rBreakpoint, XBreakpoint<RubyExceptionBreakpointProperties> breakpoint) {
    myName2BreakpointMap.put(exception, rBreakpoint);
    myName2XBreakpointMap.put(exception, breakpoint);
  }

  @Nullable
  XBreakpoint<RubyExceptionBreakpointProperties> findExceptionBreakpoint(RubyDebugEvent rubyDebugEvent) {
    SuspensionPoint suspensionPoint = rubyDebugEvent.getSuspensionPoint();
    return suspensionPoint instanceof ExceptionSuspensionPoint ? myName2XBreakpointMap.get(((ExceptionSuspensionPoint)suspensionPoint).getExceptionType()) : null;
  }

}
