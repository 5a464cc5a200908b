// Stand-in for the host platform's com.intellij.xdebugger.XDebuggerUtil.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointGroupingRule;
import com.intellij.xdebugger.impl.XSourcePositionImpl;

import java.util.Collections;
import java.util.List;

/** Helpers of the debugger: source positions, breakpoint grouping. */
public class XDebuggerUtil {
  private static final XDebuggerUtil ourInstance = new XDebuggerUtil();

  public static XDebuggerUtil getInstance() {
    return ourInstance;
  }

  /** A position at a line (0-based) of the file. */
  public XSourcePosition createPosition(VirtualFile file, int line) {
    return XSourcePositionImpl.create(file, line);
  }

  /** Groups line breakpoints by the file they are in. */
  public <B> List<XBreakpointGroupingRule<B, ?>> getGroupingByFileRuleAsList() {
    return Collections.singletonList(new XBreakpointGroupingRule<B, Object>("by-file", "Group by file") {
      @Override
      public Object getGroupKey(B breakpoint) {
        return breakpoint instanceof com.intellij.xdebugger.breakpoints.XLineBreakpoint
               ? ((com.intellij.xdebugger.breakpoints.XLineBreakpoint<?>)breakpoint).getFileUrl() : null;
      }
    });
  }
}
