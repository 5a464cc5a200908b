// Stand-in for the host platform's com.intellij.xdebugger.frame.XInlineDebuggerDataCallback.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

/** Takes the places in the code where a value's data is shown inline. */
public abstract class XInlineDebuggerDataCallback {
  public abstract void computed(XSourcePosition position);
}
