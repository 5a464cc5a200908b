// Stand-in for the host platform's com.intellij.xdebugger.frame.XValuePlace.
package com.intellij.xdebugger.frame;

public class XValuePlace {
}
