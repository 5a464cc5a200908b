package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions;

import com.intellij.codeInsight.controlflow.Instruction;

/**
 * The instruction of a raise (or fail) call: the flow goes on at the nearest rescue or the exit.
 */
public interface RaiseInstruction extends Instruction {
}
