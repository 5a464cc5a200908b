/*
 * Supplies the platform's ControlFlowProvider hooks for Ruby: the control flow for an element
 * comes from its nearest ControlFlowHolder, and read/write instructions get their access kind as
 * extra info.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowProvider;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;

public class RubyControlFlowProvider implements ControlFlowProvider {
  @Nullable
  @Override
  public ControlFlow getControlFlow(@NotNull PsiElement element) {
    // The search is non-strict, so an element that is itself a ControlFlowHolder returns its own
    // flow; with no holder the result is null.
    ControlFlowHolder controlFlowHolder = PsiTreeUtil.getParentOfType(element, ControlFlowHolder.class, false);
    if (controlFlowHolder != null)
      return controlFlowHolder.getControlFlow();
    return null;
  }

  @Nullable
  @Override
  public String getAdditionalInfo(@NotNull Instruction instruction) {
    // Other instruction kinds carry no extra info.
    if (instruction instanceof ReadWriteInstruction)
      return ((ReadWriteInstruction)instruction).getAccess().getClass().getSimpleName();
    return null;
  }
}
