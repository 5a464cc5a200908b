// Stand-in for the host platform's com.intellij.xdebugger.frame.XValuePlace.
package com.intellij.xdebugger.frame;

/** Where a value is shown: in the tree or in a tooltip. */
public enum XValuePlace {
  TREE, TOOLTIP
}
