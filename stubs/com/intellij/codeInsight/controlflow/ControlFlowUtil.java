// Stand-in for the host platform's com.intellij.codeInsight.controlflow.ControlFlowUtil.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.Processor;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Collection;
import java.util.Deque;

/** Walks control flow graphs. */
public class ControlFlowUtil {
  /** What a walk does after a node: go on past it, not past it, or stop. */
  public enum Operation {
    NEXT,
    SKIP,
    CONTINUE,
    BREAK
  }

  public static int findInstructionNumberByElement(Instruction[] flow, PsiElement element) {
    for (int i = 0; i < flow.length; i++) {
      if (flow[i].getElement() == element) return i;
    }
    return -1;
  }

  /** Visits the start node, then the nodes before it, nearest first, each once. */
  public static void iteratePrev(int startInstruction, Instruction[] instructions, Function<Instruction, Operation> closure) {
    walk(instructions[startInstruction], closure, false);
  }

  /** Visits the start node, then the nodes after it, nearest first, each once. */
  public static void iterate(int startInstruction, Instruction[] instructions, Function<Instruction, Operation> closure) {
    walk(instructions[startInstruction], closure, true);
  }

  /** Visits the start node, then the nodes before (prev) or after it, nearest first, each once. */
  public static void iterate(int startInstruction, Instruction[] instructions, Function<Instruction, Operation> closure, boolean prev) {
    walk(instructions[startInstruction], closure, !prev);
  }

  private static void walk(Instruction start, Function<Instruction, Operation> closure, boolean forward) {
    Deque<Instruction> queue = new ArrayDeque<>();
    queue.add(start);
    BitSet seen = new BitSet();
    while (!queue.isEmpty()) {
      Instruction instruction = queue.poll();
      if (seen.get(instruction.num())) continue;
      seen.set(instruction.num());
      Operation operation = closure.fun(instruction);
      if (operation == Operation.BREAK) return;
      if (operation == Operation.NEXT || operation == null) queue.addAll(forward ? instruction.allSucc() : instruction.allPred());
    }
  }

  /**
   * Visits the nodes reachable from the start node (itself first), each once. A false answer keeps
   * the walk from going past that node; the result is false if any answer was.
   */
  public static boolean process(Instruction[] flow, int start, Processor<Instruction> processor) {
    boolean result = true;
    Deque<Instruction> stack = new ArrayDeque<>();
    stack.push(flow[start]);
    BitSet seen = new BitSet();
    while (!stack.isEmpty()) {
      Instruction instruction = stack.pop();
      if (seen.get(instruction.num())) continue;
      seen.set(instruction.num());
      if (!processor.process(instruction)) {
        result = false;
        continue;
      }
      Collection<Instruction> next = instruction.allSucc();
      for (Instruction successor : next) stack.push(successor);
    }
    return result;
  }
}
