// Stand-in for the host platform's com.intellij.codeInsight.controlflow.ControlFlowProvider.
package com.intellij.codeInsight.controlflow;

public interface ControlFlowProvider {
}
