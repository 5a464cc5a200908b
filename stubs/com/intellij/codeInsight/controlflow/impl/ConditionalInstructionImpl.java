// Stand-in for the host platform's com.intellij.codeInsight.controlflow.impl.ConditionalInstructionImpl.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ConditionalInstruction;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.psi.PsiElement;

/** An instruction taken when its condition has the given value. */
public class ConditionalInstructionImpl extends InstructionImpl implements ConditionalInstruction {
  private final PsiElement myCondition;
  private final boolean myResult;

  public ConditionalInstructionImpl(ControlFlowBuilder builder, PsiElement element, PsiElement condition, boolean result) {
    super(builder, element);
    myCondition = condition;
    myResult = result;
  }

  @Override
  public PsiElement getCondition() {
    return myCondition;
  }

  @Override
  public boolean getResult() {
    return myResult;
  }

  @Override
  public String getElementPresentation() {
    return "Condition: " + myCondition + " is " + myResult;
  }
}
