// Stand-in for the host platform's com.intellij.xdebugger.impl.ui.tree.XValueExtendedPresentation.
package com.intellij.xdebugger.impl.ui.tree;

public class XValueExtendedPresentation {
}
