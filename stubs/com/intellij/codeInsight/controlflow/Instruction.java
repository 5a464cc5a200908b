// Stand-in for the host platform's com.intellij.codeInsight.controlflow.Instruction.
package com.intellij.codeInsight.controlflow;

public class Instruction {
}
