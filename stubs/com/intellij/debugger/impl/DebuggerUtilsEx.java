// Stand-in for the Java debugger's com.intellij.debugger.impl.DebuggerUtilsEx.
package com.intellij.debugger.impl;

import com.sun.jdi.Location;

/** Java debugger helpers. */
public final class DebuggerUtilsEx {
  private DebuggerUtilsEx() {
  }

  /** The location's line, 0-based when asked (JDI's are 1-based); -1 when unknown. */
  public static int getLineNumber(Location location, boolean zeroBased) {
    int line = location.lineNumber();
    if (line < 0) return -1;
    return zeroBased ? line - 1 : line;
  }
}
