// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.XBreakpointManager.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.impl.breakpoints.XBreakpointBase;
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The breakpoints of a project; running sessions hear of those added and removed. */
public class XBreakpointManager {
  private final com.intellij.openapi.project.Project myProject;
  private final List<XBreakpoint<?>> myBreakpoints = new ArrayList<>();
  private final List<Consumer<XBreakpoint<?>>> myAddListeners = new ArrayList<>();
  private final List<Consumer<XBreakpoint<?>>> myRemoveListeners = new ArrayList<>();

  public XBreakpointManager(com.intellij.openapi.project.Project project) {
    myProject = project;
  }

  public <T extends XBreakpointProperties> XBreakpoint<T> addBreakpoint(XBreakpointType<XBreakpoint<T>, T> type, T properties) {
    XBreakpointBase<XBreakpoint<T>, T> breakpoint = new XBreakpointBase<>(type, myProject, properties);
    add(breakpoint);
    return breakpoint;
  }

  /** A breakpoint on a line (0-based) of the file at the URL. */
  public <T extends XBreakpointProperties> XLineBreakpoint<T> addLineBreakpoint(XLineBreakpointType<T> type, String fileUrl, int line,
                                                                                T properties) {
    XLineBreakpointImpl<T> breakpoint = new XLineBreakpointImpl<>(type, myProject, fileUrl, line, properties);
    add(breakpoint);
    return breakpoint;
  }

  private synchronized void add(XBreakpoint<?> breakpoint) {
    myBreakpoints.add(breakpoint);
    for (Consumer<XBreakpoint<?>> listener : new ArrayList<>(myAddListeners)) listener.accept(breakpoint);
  }

  public synchronized void removeBreakpoint(XBreakpoint<?> breakpoint) {
    if (myBreakpoints.remove(breakpoint)) {
      for (Consumer<XBreakpoint<?>> listener : new ArrayList<>(myRemoveListeners)) listener.accept(breakpoint);
    }
  }

  public synchronized XBreakpoint<?>[] getAllBreakpoints() {
    return myBreakpoints.toArray(new XBreakpoint<?>[0]);
  }

  /**
   * Only additions and removals are reported here; the platform also tells listeners when a
   * breakpoint changes.
   */
  public synchronized void addBreakpointListener(Consumer<XBreakpoint<?>> added, Consumer<XBreakpoint<?>> removed) {
    myAddListeners.add(added);
    myRemoveListeners.add(removed);
  }

  public synchronized void removeBreakpointListener(Consumer<XBreakpoint<?>> added, Consumer<XBreakpoint<?>> removed) {
    myAddListeners.remove(added);
    myRemoveListeners.remove(removed);
  }
}
