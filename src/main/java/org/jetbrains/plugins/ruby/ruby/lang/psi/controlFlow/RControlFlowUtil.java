/*
 * Static helpers over a Ruby control flow given as an instruction array whose first element is the
 * entry and whose last element is the exit node. Backward walks built on
 * ControlFlowUtil.iteratePrev find earlier writes of a variable and the instructions that flow
 * into the exit, skipping compound and block statement nodes; those exit instructions are then
 * mapped to PSI statements. A separate method wraps the array as a Graph that prunes the edges
 * beside block calls.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.graph.Graph;
import com.intellij.util.graph.GraphAlgorithms;

import gnu.trove.THashSet;
import gnu.trove.TLongHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.WriteAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

public class RControlFlowUtil {
  private RControlFlowUtil() {
  }

  /**
   * Walks backward from startInstruction, itself included, passing each write of variableName to
   * closure, whose Operation decides whether the walk continues past it; any other instruction
   * returns NEXT.
   */
  public static void iterateWriteAccessFor(@NotNull final String variableName,
                                           int startInstruction,
                                           @NotNull Instruction[] instructions,
                                           @NotNull final Function<? super ReadWriteInstruction, ControlFlowUtil.Operation> closure) {
    ControlFlowUtil.iteratePrev(startInstruction, instructions, instruction -> {
      if (instruction instanceof ReadWriteInstruction) {
        ReadWriteInstruction rwInstr = (ReadWriteInstruction)instruction;
        if (variableName.equals(rwInstr.getName()) && rwInstr.getAccess() instanceof WriteAccess) {
          return closure.fun(rwInstr);
        }
      }
      return ControlFlowUtil.Operation.NEXT;
    });
  }

  /**
   * Maps exit instructions to statements via RubyPsiUtil.getStatement, skipping those without one;
   * the result is a list, so a statement reached twice appears twice.
   */
  public static Collection<PsiElement> findExitPointsAndStatements(final ControlFlow flow) {
    final List<PsiElement> statements = new ArrayList<>();
    final List<Instruction> exitInstructions = findExitInstructions(flow);
    for (Instruction instruction : exitInstructions) {
      PsiElement statement = RubyPsiUtil.getStatement(instruction.getElement());
      if (statement != null) {
        PsiElement binOrNegExpr = PsiTreeUtil.getParentOfType(statement, RBoolBinExpression.class,
                                                                 RBoolNegExpression.class);

        if (binOrNegExpr == null || !PsiTreeUtil.isAncestor(statement, binOrNegExpr, false)) {
          statements.add(statement);
        }
      }
    }
    return statements;
  }

  /**
   * Traces each predecessor of the exit node back past compound and block statement nodes, then
   * drops results with no element or a parameter element. Example: for [entry, x = 1, compound,
   * exit] the exit's predecessor is the compound node, so the result is [x = 1].
   */
  public static List<Instruction> findExitInstructions(final ControlFlow flow) {
    Instruction[] instructions = flow.getInstructions();
    List<Instruction> exitInstructions =
            instructions[instructions.length - 1].allPred().stream()
                    .flatMap(it -> skipCompoundAndBlockStatements(instructions, it).stream())
                    .filter(it -> it.getElement() != null && !UsageAnalyzer.isParameter((RPsiElement)it.getElement()))
                    .collect(Collectors.toList());
    // If all candidates were filtered out, the second-to-last instruction is returned, so the
    // array needs at least two entries.
    if (exitInstructions.size() == 0)
      return Collections.singletonList(instructions[instructions.length - 2]);
    return exitInstructions;
  }

  /**
   * Compound and block statement nodes return NEXT, so the walk passes on to their predecessors;
   * any other node, the given one included, is recorded and returns CONTINUE, which ends that
   * branch.
   */
  @NotNull
  public static Collection<Instruction> skipCompoundAndBlockStatements(@NotNull Instruction[] instructions,
                                                                       @NotNull Instruction instruction) {
    final Collection<Instruction> noCompoundAndBlockInstructions = new ArrayList<>();
    ControlFlowUtil.iteratePrev(instruction.num(), instructions, currentInstruction -> {
      final PsiElement element = currentInstruction.getElement();
      if (element instanceof RCompoundStatement ||
              element instanceof RBlockStatement) {
        return ControlFlowUtil.Operation.NEXT;
      }
      else {
        noCompoundAndBlockInstructions.add(currentInstruction);
        return ControlFlowUtil.Operation.CONTINUE;
      }
    });
    return noCompoundAndBlockInstructions;
  }

  /**
   * Builds a graph in which an instruction followed by a block call keeps only its edge to that block call
   * @param flow control flow
   * @return new graph
   */
  @NotNull
  public static Graph<Instruction> getGraphWithoutRBlockCall(@NotNull Instruction[] flow) {
    TLongHashSet removedEdges = new TLongHashSet();
    final Instruction entry = flow[0];
    for (Instruction instruction : flow) {
      // Only the first successor whose element is an RBlockCall keeps its edge; every other
      // successor, any further block call included, is removed.
      Optional<Instruction> blockCall = instruction.allSucc().stream().filter(it -> it.getElement() instanceof RBlockCall).findFirst();
      if (blockCall.isPresent())
        for (Instruction successor : instruction.allSucc())
          if (successor != blockCall.get())
            removedEdges.add(getEdgeNum(instruction, successor));
    }
    return new Graph<Instruction>() {
      // Instructions reachable from the entry through kept edges; null until getNodes first runs.
      private Set<Instruction> myNodes = null;

      @NotNull
      @Override
      public Collection<Instruction> getNodes() {
        if (myNodes == null) {
          Set<Instruction> res = new THashSet<>();
          GraphAlgorithms.getInstance().collectOutsRecursively(this, entry, res);
          myNodes = res;
        }
        return myNodes;
      }

      @NotNull
      @Override
      public Iterator<Instruction> getIn(Instruction n) {
        return n.allPred().stream().filter(it -> hasEdge(it, n)).iterator();
      }

      @NotNull
      @Override
      public Iterator<Instruction> getOut(Instruction n) {
        return n.allSucc().stream().filter(it -> hasEdge(n, it)).iterator();
      }

      // Until myNodes is set, as during getNodes' own collection, only removed edges are rejected;
      // afterwards both ends must also be reachable from the entry, so getIn and getOut answers
      // depend on whether getNodes has run.
      private boolean hasEdge(Instruction from, Instruction to) {
        return !removedEdges.contains(getEdgeNum(from, to)) &&
               (myNodes == null || (myNodes.contains(from) && myNodes.contains(to)));
      }
    };
  }

  /**
   * Packs from.num() into the low 32 bits and to.num() into the high 32; for example, 3 to 5 gives
   * 3 | (5 << 32) = 21474836483.
   */
  private static long getEdgeNum(@NotNull Instruction from, @NotNull Instruction to) {
    return from.num() | (((long)to.num()) << 32);
  }
}
