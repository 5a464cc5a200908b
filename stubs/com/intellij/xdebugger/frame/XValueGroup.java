// Stand-in for the host platform's com.intellij.xdebugger.frame.XValueGroup.
package com.intellij.xdebugger.frame;

/** A named group of values in the debugger's tree. */
public abstract class XValueGroup extends XValueContainer {
  private final String myName;

  protected XValueGroup(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public boolean isAutoExpand() {
    return false;
  }

  public String getComment() {
    return null;
  }
}
