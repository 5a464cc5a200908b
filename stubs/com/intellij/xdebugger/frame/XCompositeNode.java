// Stand-in for the host platform's com.intellij.xdebugger.frame.XCompositeNode.
package com.intellij.xdebugger.frame;

/** A node of the debugger's tree that takes children. */
public interface XCompositeNode {
  int MAX_CHILDREN_TO_SHOW = 100;

  void addChildren(XValueChildrenList children, boolean last);

  void tooManyChildren(int remaining);

  void setAlreadySorted(boolean alreadySorted);

  void setErrorMessage(String errorMessage);

  boolean isObsolete();
}
