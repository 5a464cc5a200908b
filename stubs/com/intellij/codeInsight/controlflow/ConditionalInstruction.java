// Stand-in for the host platform's com.intellij.codeInsight.controlflow.ConditionalInstruction.
package com.intellij.codeInsight.controlflow;

public class ConditionalInstruction {
}
