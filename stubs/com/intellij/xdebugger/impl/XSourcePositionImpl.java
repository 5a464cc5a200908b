// Stand-in for the host platform's com.intellij.xdebugger.impl.XSourcePositionImpl.
package com.intellij.xdebugger.impl;

public class XSourcePositionImpl {
}
