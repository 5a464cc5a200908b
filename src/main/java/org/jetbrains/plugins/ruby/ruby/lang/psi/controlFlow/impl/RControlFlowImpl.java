package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RControlFlow;

/**
 * The control flow of a Ruby scope: its instructions in creation order (the first is the entry),
 * with the instruction of each element and the set of instructions reachable from the entry.
 */
public class RControlFlowImpl implements RControlFlow {
  /**
   * Instructions in creation order; index 0 is the entry that the reachability walk starts from.
   */
  @NotNull private final Instruction[] myInstructions;
  @NotNull private final Map<PsiElement, Instruction> myElementToInstruction = new HashMap<>();
  @Nullable private Set<Instruction> myReachable;

  public RControlFlowImpl(@NotNull final Instruction[] instructions) {
    myInstructions = instructions;
    for (Instruction instruction : instructions) {
      final PsiElement element = instruction.getElement();
      if (element != null) {
        // The first instruction made for an element stands for it.
        myElementToInstruction.putIfAbsent(element, instruction);
      }
    }
  }

  @Override
  public Instruction[] getInstructions() {
    return myInstructions;
  }

  @Override
  @Nullable
  public Instruction getInstructionByElement(@NotNull final PsiElement element) {
    // An element that no instruction stands for (an argument list, say) is taken at the nearest
    // enclosing element that has one.
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      final Instruction instruction = myElementToInstruction.get(current);
      if (instruction != null) return instruction;
    }
    // The walk stops before any file, so a file passed in is only looked up here on its own.
    return myElementToInstruction.get(element);
  }

  @Override
  public boolean isReachable(@NotNull final Instruction instruction) {
    // Computed once, on the first call, and kept; with no instructions the set stays empty and
    // nothing is reachable.
    if (myReachable == null) {
      final Set<Instruction> reachable = new HashSet<>();
      final Deque<Instruction> queue = new ArrayDeque<>();
      if (myInstructions.length > 0) {
        queue.add(myInstructions[0]);
      }
      while (!queue.isEmpty()) {
        final Instruction current = queue.poll();
        // add is false for an instruction already seen, so loops in the flow do not keep the walk
        // going.
        if (reachable.add(current)) {
          queue.addAll(current.allSucc());
        }
      }
      myReachable = reachable;
    }
    return myReachable.contains(instruction);
  }
}
