// Stand-in for the host platform's com.intellij.codeInsight.controlflow.ControlFlowBuilder.
package com.intellij.codeInsight.controlflow;

public class ControlFlowBuilder {
}
