// Stand-in for the host platform's com.intellij.xdebugger.evaluation.XDebuggerEvaluator.
package com.intellij.xdebugger.evaluation;

public class XDebuggerEvaluator {
}
