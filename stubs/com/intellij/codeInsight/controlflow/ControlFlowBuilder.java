// Stand-in for the host platform's com.intellij.codeInsight.controlflow.ControlFlowBuilder.
package com.intellij.codeInsight.controlflow;

import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a control flow graph while a visitor walks the PSI. Each new node follows the previous
 * one; a pending edge waits for the first node outside its scope (a null scope waits for the exit).
 */
public class ControlFlowBuilder {
  public final List<Instruction> instructions = new ArrayList<>();
  public final List<PendingEdge> pending = new ArrayList<>();
  public int instructionCount;
  public Instruction prevInstruction;

  /** An edge from an instruction that leaves a scope, to be joined to what follows the scope. */
  public static final class PendingEdge {
    public final PsiElement scope;
    public final Instruction instruction;

    PendingEdge(PsiElement scope, Instruction instruction) {
      this.scope = scope;
      this.instruction = instruction;
    }
  }

  /** Sees each pending edge once; it may add it again with another scope. */
  public interface PendingProcessor {
    void process(PsiElement pendingScope, Instruction instruction);
  }

  /** The graph of the scope element: an entry node, what the visitor adds for its children, and an exit node. */
  public ControlFlow build(PsiElementVisitor visitor, PsiElement scopeElement) {
    startNode(null);
    scopeElement.acceptChildren(visitor);
    Instruction exit = new InstructionImpl(this, null);
    addNode(exit);
    for (PendingEdge edge : pending) addEdge(edge.instruction, exit);
    pending.clear();
    Instruction[] result = instructions.toArray(Instruction.EMPTY_ARRAY);
    return () -> result;
  }

  public Instruction startNode(PsiElement element) {
    Instruction instruction = new InstructionImpl(this, element);
    addNodeAndCheckPending(instruction);
    return instruction;
  }

  public void addNode(Instruction instruction) {
    instructions.add(instruction);
    if (prevInstruction != null) addEdge(prevInstruction, instruction);
    prevInstruction = instruction;
  }

  public void addNodeAndCheckPending(Instruction instruction) {
    addNode(instruction);
    checkPending(instruction);
  }

  /** Joins to the instruction every pending edge whose scope does not hold the instruction's element. */
  public void checkPending(Instruction instruction) {
    PsiElement element = instruction.getElement();
    if (element == null) return;
    for (int i = pending.size() - 1; i >= 0; i--) {
      PendingEdge edge = pending.get(i);
      if (edge.scope != null && !PsiTreeUtil.isAncestor(edge.scope, element, false)) {
        addEdge(edge.instruction, instruction);
        pending.remove(i);
      }
    }
  }

  public void addPendingEdge(PsiElement pendingScope, Instruction instruction) {
    if (instruction == null) return;
    pending.add(new PendingEdge(pendingScope, instruction));
  }

  public void processPending(PendingProcessor processor) {
    List<PendingEdge> edges = new ArrayList<>(pending);
    pending.clear();
    for (PendingEdge edge : edges) processor.process(edge.scope, edge.instruction);
  }

  public void addEdge(Instruction from, Instruction to) {
    if (from == null || to == null) return;
    if (!from.allSucc().contains(to)) from.allSucc().add(to);
    if (!to.allPred().contains(from)) to.allPred().add(from);
  }

  /** The flow stops here (return, raise, break): the next node gets no edge from this one. */
  public void flowAbrupted() {
    prevInstruction = null;
  }
}
