// Stand-in for the host platform's com.intellij.xdebugger.XDebugProcessStarter.
package com.intellij.xdebugger;

public class XDebugProcessStarter {
}
