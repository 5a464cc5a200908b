/*
 * Marks the control-flow instruction made for a raise element; it keeps nothing beyond the builder
 * and element the generic instruction holds, so analyses tell it apart by its type alone.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.RaiseInstruction;

public class RaiseInstructionImpl extends InstructionImpl implements RaiseInstruction {
  public RaiseInstructionImpl(@NotNull final ControlFlowBuilder builder, @NotNull final PsiElement element) {
    super(builder, element);
  }
}
