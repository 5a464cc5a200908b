// Stand-in for the host platform's com.intellij.xdebugger.impl.ui.tree.XValueExtendedPresentation.
package com.intellij.xdebugger.impl.ui.tree;

import com.intellij.xdebugger.frame.presentation.XValuePresentation;

/** A value presentation that can say the value was changed. */
public abstract class XValueExtendedPresentation extends XValuePresentation {
  public boolean isModified() {
    return false;
  }
}
