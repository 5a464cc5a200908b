// Stand-in for the host platform's com.intellij.codeInsight.controlflow.impl.InstructionImpl.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** An instruction numbered by the builder that creates it. */
public class InstructionImpl implements Instruction {
  protected final PsiElement myElement;
  private final int myNumber;
  private final List<Instruction> mySucc = new ArrayList<>();
  private final List<Instruction> myPred = new ArrayList<>();

  public InstructionImpl(ControlFlowBuilder builder, PsiElement element) {
    myElement = element;
    myNumber = builder.instructionCount++;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public List<Instruction> allSucc() {
    return mySucc;
  }

  @Override
  public List<Instruction> allPred() {
    return myPred;
  }

  @Override
  public int num() {
    return myNumber;
  }

  public String id() {
    return String.valueOf(myNumber);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(id()).append("(");
    for (int i = 0; i < mySucc.size(); i++) {
      if (i > 0) builder.append(',');
      builder.append(mySucc.get(i).num());
    }
    return builder.append(") ").append(getElementPresentation()).toString();
  }
}
