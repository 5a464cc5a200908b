// Stand-in for the host platform's com.intellij.xdebugger.breakpoints.ui.XBreakpointGroupingRule.
package com.intellij.xdebugger.breakpoints.ui;

/** Groups breakpoints in the breakpoints list, by a key taken from each breakpoint. */
public abstract class XBreakpointGroupingRule<B, G> {
  private final String myId;
  private final String myPresentableName;

  protected XBreakpointGroupingRule(String id, String presentableName) {
    myId = id;
    myPresentableName = presentableName;
  }

  public String getId() {
    return myId;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  public abstract Object getGroupKey(B breakpoint);
}
