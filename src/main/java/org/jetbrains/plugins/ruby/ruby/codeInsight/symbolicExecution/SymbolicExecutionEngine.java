/*
 * Runs one forward dataflow pass over an instruction graph, with the analysis itself supplied by a
 * SymbolicExecutionInstance. The constructor numbers every instruction with a DFSTBuilder rooted
 * at the graph entry. performSymbolicExecution then visits instructions in that order. For each
 * one it builds the incoming context from the out-contexts of lower-numbered predecessors, applies
 * the instance's transfer step and stores the out-context in the shared SymbolicExecutionResult
 * map. Edges from higher-numbered instructions are skipped as back edges, so loops are never
 * iterated to a fixed point.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.util.containers.ObjectIntHashMap;
import com.intellij.util.graph.DFSTBuilder;
import com.intellij.util.graph.Graph;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance.SymbolicExecutionInstance;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.InstructionGraphUtil;

public final class SymbolicExecutionEngine<T, U> {

    private static final Logger LOG = Logger.getInstance(SymbolicExecutionEngine.class);

    @NotNull private final Graph<Instruction> myControlFlowGraph;
    @NotNull private final SymbolicExecutionInstance<T, U> mySymbolicExecution;
    @NotNull private final SymbolicExecutionResult<T, U> myResult;
    /**
     * Reverse of the DFSTBuilder numbering, filled once in the constructor so the back-edge test
     * can compare two instructions' numbers by lookup.
     */
    @NotNull private final ObjectIntHashMap<Instruction> myInstruction2NNumber;
    @NotNull private final DFSTBuilder<Instruction> myDfsTBuilder;

    public SymbolicExecutionEngine(@NotNull Graph<Instruction> controlFlowGraph,
                                   @NotNull SymbolicExecutionInstance<T, U> symbolicExecution) {
        myControlFlowGraph = controlFlowGraph;
        mySymbolicExecution = symbolicExecution;
        myResult = new SymbolicExecutionResult<>(controlFlowGraph.getNodes().size(), mySymbolicExecution.getMethodContext());
        myInstruction2NNumber = new ObjectIntHashMap<>();

        myDfsTBuilder = new DFSTBuilder<>(myControlFlowGraph, InstructionGraphUtil.getEntry(myControlFlowGraph));

        for (int i = 0; i < myControlFlowGraph.getNodes().size(); i++) {
            myInstruction2NNumber.put(myDfsTBuilder.getNodeByNNumber(i), i);
        }
    }

    @NotNull
    public SymbolicExecutionResult<T, U> getResult() {
        return myResult;
    }

    public void performSymbolicExecution(boolean needIntermediateResults) {
        performSymbolicExecution(myResult.getInstruction2OutContext(), myResult.getMethodContext(), needIntermediateResults);
    }

    private void performSymbolicExecution(@NotNull Map<Instruction, T> contexts,
                                          @NotNull U methodContext,
                                          boolean needIntermediateResults) {
        int length = myControlFlowGraph.getNodes().size();
        contexts.put(myDfsTBuilder.getNodeByNNumber(0), mySymbolicExecution.initialContext());

        for (int i = 0; i < length; i++) {
            Instruction instruction = myDfsTBuilder.getNodeByNNumber(i);

            // Lets the IDE abort a long analysis between instructions; it throws if the
            // surrounding progress was cancelled.
            ProgressManager.checkCanceled();

            List<Instruction> noBackEdges = getPredecessorsWithoutBackEdges(instruction);
            T currentContext;

            if (noBackEdges.size() > 0) {
                if (noBackEdges.size() == 1) {
                    T context = contexts.get(noBackEdges.get(0));
                    // The predecessor's context object is reused in place only when nothing else
                    // will read it, that is, when intermediate results are not kept and the
                    // predecessor has at most one successor. A branch with two successors, for
                    // example, gives each successor its own copy, since fun works on the context
                    // it is given rather than returning a new one.
                    currentContext = (!needIntermediateResults && noBackEdges.get(0).allSucc().size() <= 1)
                            ? context
                            : mySymbolicExecution.copy(context);
                } else {
                    Iterator<Instruction> predecessorIt = noBackEdges.iterator();
                    currentContext = contexts.get(predecessorIt.next());
                    // Folds the remaining predecessors into the first one pairwise with join; a
                    // predecessor with no stored context is skipped.
                    while (predecessorIt.hasNext()) {
                        T predecessorContext = contexts.get(predecessorIt.next());
                        if (predecessorContext != null) {
                            currentContext = mySymbolicExecution.join(currentContext,
                                                                      predecessorContext,
                                                                      methodContext);
                        }
                    }
                }
            } else {
                // An instruction with no lower-numbered predecessor, such as the entry, starts
                // from a fresh initial context.
                currentContext = mySymbolicExecution.initialContext();
            }

            // Applies the instruction's effect to currentContext, and that same object becomes
            // this instruction's out-context for its successors.
            mySymbolicExecution.fun(currentContext, methodContext, instruction);
            contexts.put(instruction, currentContext);
        }
    }

    @NotNull
    private List<Instruction> getPredecessorsWithoutBackEdges(@NotNull Instruction instruction) {
        // Keeps only predecessors numbered lower than the instruction; an edge from an equal or
        // higher number, including a self-loop, counts as a back edge.
        return StreamEx.of(myControlFlowGraph.getIn(instruction))
                .filter(it -> myInstruction2NNumber.get(it) < myInstruction2NNumber.get(instruction))
                .toList();
    }
}
