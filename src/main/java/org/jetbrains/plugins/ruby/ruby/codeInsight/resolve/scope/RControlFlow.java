/*
 * Extends the platform control flow with a lookup from a PSI element to its instruction and a
 * reachability check on an instruction.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RControlFlow extends ControlFlow {
  /**
   * @return instruction for given element
   */
  @Nullable
  Instruction getInstructionByElement(@NotNull PsiElement element);

  /**
   * Takes an instruction of this flow and tells whether control can reach it.
   */
  boolean isReachable(@NotNull Instruction instruction);
}
