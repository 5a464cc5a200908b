// Stand-in for the host platform's com.intellij.codeInsight.controlflow.impl.InstructionImpl.
package com.intellij.codeInsight.controlflow.impl;

public class InstructionImpl {
}
