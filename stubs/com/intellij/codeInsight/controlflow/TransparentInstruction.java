// Stand-in for the host platform's com.intellij.codeInsight.controlflow.TransparentInstruction.
package com.intellij.codeInsight.controlflow;

/** A node that only joins edges and stands for no element's work. */
public interface TransparentInstruction extends Instruction {
}
