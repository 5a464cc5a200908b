// Stand-in for the host platform's com.intellij.xdebugger.evaluation.XDebuggerEditorsProviderBase.
package com.intellij.xdebugger.evaluation;

public class XDebuggerEditorsProviderBase {
}
