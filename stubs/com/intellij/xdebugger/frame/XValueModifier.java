// Stand-in for the host platform's com.intellij.xdebugger.frame.XValueModifier.
package com.intellij.xdebugger.frame;

public class XValueModifier {
}
