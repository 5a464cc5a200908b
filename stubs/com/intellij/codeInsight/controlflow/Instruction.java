// Stand-in for the host platform's com.intellij.codeInsight.controlflow.Instruction.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;

import java.util.Collection;

/** A node of a control flow graph: the element it stands for, its number and its edges. */
public interface Instruction {
  Instruction[] EMPTY_ARRAY = new Instruction[0];

  PsiElement getElement();

  Collection<Instruction> allSucc();

  Collection<Instruction> allPred();

  int num();

  default String getElementPresentation() {
    return String.valueOf(getElement());
  }
}
