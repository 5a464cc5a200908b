package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;

/**
 * Read or write of a variable; the builder gives each one the access that it finds for the
 * element.
 */
public abstract class ReadWriteInstructionImpl extends InstructionImpl implements ReadWriteInstruction {
  @NotNull private final String myName;

  /**
   * The name is stored as given; getAccess comes from the concrete subclass.
   */
  public ReadWriteInstructionImpl(@NotNull final ControlFlowBuilder builder, @NotNull final PsiElement element, @NotNull final String name) {
    super(builder, element);
    myName = name;
  }

  @Override
  @NotNull
  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    // Debug text: the base text, then this instruction's access, then the variable name.
    return super.toString() + " " + getAccess() + " " + myName;
  }
}
