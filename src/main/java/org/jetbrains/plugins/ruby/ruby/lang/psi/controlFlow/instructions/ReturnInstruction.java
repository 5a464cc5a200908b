package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions;

import com.intellij.codeInsight.controlflow.Instruction;

/**
 * The instruction of a return statement: the flow goes on at the exit.
 */
public interface ReturnInstruction extends Instruction {
}
