// Stand-in for the host platform's com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider.
package com.intellij.xdebugger.evaluation;

public class XDebuggerEditorsProvider {
}
