// Stand-in for the host platform's com.intellij.codeInsight.controlflow.TransparentInstruction.
package com.intellij.codeInsight.controlflow;

public class TransparentInstruction {
}
