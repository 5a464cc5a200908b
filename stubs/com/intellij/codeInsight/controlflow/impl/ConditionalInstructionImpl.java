// Stand-in for the host platform's com.intellij.codeInsight.controlflow.impl.ConditionalInstructionImpl.
package com.intellij.codeInsight.controlflow.impl;

public class ConditionalInstructionImpl {
}
