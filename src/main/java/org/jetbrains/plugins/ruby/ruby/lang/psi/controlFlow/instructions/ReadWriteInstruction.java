package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions;

import com.intellij.codeInsight.controlflow.Instruction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;

/**
 * An instruction that reads or writes a variable (local, constant, global, field).
 */
public interface ReadWriteInstruction extends Instruction {
  /**
   * The variable's name.
   */
  @NotNull
  String getName();

  /**
   * How the variable is used here: read, written, declared as a parameter, ...
   */
  Access getAccess();
}
