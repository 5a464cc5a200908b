// Stand-in for the host platform's com.intellij.xdebugger.XSourcePosition.
package com.intellij.xdebugger;

public interface XSourcePosition {
}
