// Stand-in for the host platform's com.intellij.xdebugger.frame.XNavigatable.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

/** Takes the source position a value leads to. */
public interface XNavigatable {
  void setSourcePosition(XSourcePosition sourcePosition);
}
