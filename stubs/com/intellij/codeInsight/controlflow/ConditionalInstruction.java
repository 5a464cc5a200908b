// Stand-in for the host platform's com.intellij.codeInsight.controlflow.ConditionalInstruction.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;

/** A node reached when a condition has a given value. */
public interface ConditionalInstruction extends Instruction {
  PsiElement getCondition();

  boolean getResult();
}
