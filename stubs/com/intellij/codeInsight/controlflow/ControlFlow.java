// Stand-in for the host platform's com.intellij.codeInsight.controlflow.ControlFlow.
package com.intellij.codeInsight.controlflow;

/** A control flow graph as the array of its instructions, in creation order. */
public interface ControlFlow {
  Instruction[] getInstructions();
}
