// Stand-in for the host platform's com.intellij.xdebugger.impl.ui.XDebugSessionTab.
package com.intellij.xdebugger.impl.ui;

/** The tab of a debug session, with its view options. */
public class XDebugSessionTab {
  private boolean myWatchesInVariables = true;

  public boolean isWatchesInVariables() {
    return myWatchesInVariables;
  }

  public void setWatchesInVariables(boolean watchesInVariables) {
    myWatchesInVariables = watchesInVariables;
  }
}
