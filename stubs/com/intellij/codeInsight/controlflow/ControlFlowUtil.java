// Stand-in for the host platform's com.intellij.codeInsight.controlflow.ControlFlowUtil.
package com.intellij.codeInsight.controlflow;

public class ControlFlowUtil {
}
