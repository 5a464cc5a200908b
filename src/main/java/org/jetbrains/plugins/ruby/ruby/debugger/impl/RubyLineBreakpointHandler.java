/*
 * Registering converts the IDE position through the debug process's position converter, builds a
 * whole-line or single-block breakpoint, records it in both maps and sends it to the debug
 * process. Unregistering removes it from the process and drops every position key that points at
 * it. Positions are stored with and without their location, so a stop known only by path and line
 * still finds its breakpoint.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.breakpoints.RubyLineBreakpointProperties;
import org.jetbrains.plugins.ruby.ruby.debugger.breakpoints.RubyLineBreakpointType;

/**
 * Keeps one debugger-side breakpoint per line breakpoint, and finds the line breakpoint of a
 * position the debugger stopped at.
 */
public class RubyLineBreakpointHandler extends XBreakpointHandler<XLineBreakpoint<RubyLineBreakpointProperties>> {
  /**
   * The debugger-side object of each registered breakpoint, needed to remove the same object
   * later.
   */
  final HashMap<XLineBreakpoint<RubyLineBreakpointProperties>, MyIRubyLineBreakpoint> mySource2BreakpointMap = new HashMap<>();
  /**
   * One breakpoint can sit here under two keys: path and line alone, and path, line and location.
   */
  final HashMap<RubyPosition, XLineBreakpoint<RubyLineBreakpointProperties>> mySourceAndXBreakpointMap = new HashMap<>();
  protected final RubyDebugProcess myDebugProcess;

  public RubyLineBreakpointHandler(@NotNull RubyDebugProcess debugProcess) {
    super(RubyLineBreakpointType.class);
    myDebugProcess = debugProcess;
  }

  @Override
  public void registerBreakpoint(@NotNull final XLineBreakpoint<RubyLineBreakpointProperties> breakpoint) {
    final XSourcePosition sourcePosition = breakpoint.getSourcePosition();
    // Breakpoints with no source position or no remote position are neither stored nor sent, so a
    // later unregister finds nothing and returns.
    if (sourcePosition == null) return;
    final RubyPosition position = myDebugProcess.getPositionConverter().createRemotePosition(sourcePosition);
    if (position == null) return;
    final RubyLineBreakpointProperties properties = breakpoint.getProperties();
    // Missing properties are treated like a missing block ordinal: a whole-line breakpoint.
    final Integer blockOrdinal = properties != null ? properties.getBlockOrdinal() : null;
    final String condition = breakpoint.getCondition();
    // A breakpoint on one block of the line stops only there; one on the whole line stops at every
    // suspension on it.
    final MyIRubyLineBreakpoint rBreakpoint = blockOrdinal != null
                                              ? new MyIRubyBlockBreakpoint(position, condition, blockOrdinal, false)
                                              : new MyIRubyLineBreakpoint(position, condition, true);
    // The enabled state is copied at registration.
    rBreakpoint.setEnabled(breakpoint.isEnabled());
    mySource2BreakpointMap.put(breakpoint, rBreakpoint);
    // This key has no location, so a lookup by path and line alone matches it; RubyPosition's hash
    // ignores the location either way.
    mySourceAndXBreakpointMap.put(new RubyPosition(position.getPath(), position.getLine(), null), breakpoint);
    if (position.getLocation() != null) {
      // With a location, a second key lets a lookup with the same kind and methods match too.
      mySourceAndXBreakpointMap.put(position, breakpoint);
    }
    // Sent to the process only after both maps are updated.
    myDebugProcess.addBreakPoint(rBreakpoint);
  }

  @Override
  public void unregisterBreakpoint(@NotNull final XLineBreakpoint<RubyLineBreakpointProperties> breakpoint, final boolean temporary) {
    final MyIRubyLineBreakpoint rBreakpoint = mySource2BreakpointMap.remove(breakpoint);
    if (rBreakpoint == null) return;
    myDebugProcess.removeBreakPoint(rBreakpoint);
    // Matched by identity, this clears both the plain and the located key of this breakpoint.
    mySourceAndXBreakpointMap.values().removeIf(b -> b == breakpoint);
  }
}
