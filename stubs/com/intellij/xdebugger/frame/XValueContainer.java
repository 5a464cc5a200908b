// Stand-in for the host platform's com.intellij.xdebugger.frame.XValueContainer.
package com.intellij.xdebugger.frame;

/** Something that can have values below it in the debugger's tree. */
public abstract class XValueContainer {
  /** Adds the children to the node; with none, it is told there are none. */
  public void computeChildren(XCompositeNode node) {
    node.addChildren(XValueChildrenList.EMPTY, true);
  }
}
