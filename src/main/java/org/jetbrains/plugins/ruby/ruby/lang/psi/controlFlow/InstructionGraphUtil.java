package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.util.graph.Graph;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;

/**
 * The control flow of a holder as a graph of its instructions, edges going from an instruction to
 * its successors; the entry is the first instruction.
 */
public final class InstructionGraphUtil {
  private InstructionGraphUtil() {
  }

  @NotNull
  public static Graph<Instruction> getInstructionGraph(@NotNull final ControlFlowHolder holder) {
    return new InstructionGraph(Arrays.asList(holder.getControlFlow().getInstructions()));
  }

  /**
   * The entry of a graph made by {@link #getInstructionGraph(ControlFlowHolder)}.
   */
  @NotNull
  public static Instruction getEntry(@NotNull final Graph<Instruction> graph) {
    return ((InstructionGraph)graph).getNodes().iterator().next();
  }

  private static final class InstructionGraph implements Graph<Instruction> {
    @NotNull private final List<Instruction> myInstructions;

    private InstructionGraph(@NotNull final List<Instruction> instructions) {
      myInstructions = Collections.unmodifiableList(instructions);
    }

    @NotNull
    public Collection<Instruction> getNodes() {
      return myInstructions;
    }

    @NotNull
    public Iterator<Instruction> getIn(final Instruction instruction) {
      return instruction.allPred().iterator();
    }

    @NotNull
    public Iterator<Instruction> getOut(final Instruction instruction) {
      return instruction.allSucc().iterator();
    }
  }
}
