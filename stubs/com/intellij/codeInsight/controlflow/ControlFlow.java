// Stand-in for the host platform's com.intellij.codeInsight.controlflow.ControlFlow.
package com.intellij.codeInsight.controlflow;

public interface ControlFlow {
}
