/*
 * Answers def-use questions for a Ruby variable over a scope holder's control-flow graph: which
 * writes can reach an element, and which reads follow it before the variable is written again.
 * Both public methods find the starting instruction in the block's flow and walk the graph with
 * ControlFlowUtil. Matches go into a HashSet, so an element reached along several paths is
 * returned once. For definitions the search climbs out of nested code blocks; for uses it descends
 * into them.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.codeInsight.controlflow.ControlFlowUtil;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RControlFlow;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.WriteAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReadWriteInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyDefUseUtil {
    private RubyDefUseUtil() {
    }

    /**
     * Returns the writes of var that can reach anchor. The search starts from the outermost code
     * block inside block that encloses anchor, because only that element has an instruction in
     * block's flow. An anchor whose scope is block itself is used as is.
     */
    @NotNull
    public static RPsiElement[] getLatestDefs(final ScopeHolder block, final RIdentifier var, final PsiElement anchor) {
        RControlFlow controlFlow = block.getControlFlow();
        Instruction[] instructions = controlFlow.getInstructions();
        ScopeHolder scope = (ScopeHolder) ScopeUtil.getLocalVariableScope((RPsiElement) anchor);
        //find top-level code block to do computations at this level
        PsiElement prevScope = anchor;
        // Climbs one scope at a time. It stops at block, at a scope that is not a code block, or
        // when the lookup returns the same scope again. Example: for an anchor inside an each
        // block inside block, prevScope ends as that each block.
        while (scope != block && scope instanceof RCodeBlock && prevScope != scope) {
            prevScope = scope;
            scope = (ScopeHolder) ScopeUtil.getLocalVariableScope(scope);
        }

        Instruction instruction = controlFlow.getInstructionByElement(prevScope);
        // An anchor outside block leaves instruction null, so this assertion fails, or the next
        // line throws if assertions are off.
        assert instruction != null;

        final Collection<RPsiElement> result = new HashSet<RPsiElement>();
        getLatestDefs(var, instructions, instruction.num(), result);
        return result.toArray(new RPsiElement[0]);
    }

    private static void getLatestDefs(final RIdentifier var, final Instruction[] instructions, int num, final Collection<RPsiElement> result) {

        // Walks predecessors backwards from num. A matching write is recorded and CONTINUE ends
        // that path, so a write hidden behind a later one is not reported. Any other instruction
        // returns NEXT, and the walk goes on past it.
        ControlFlowUtil.iteratePrev(num, instructions, new Function<Instruction, ControlFlowUtil.Operation>() {
            public ControlFlowUtil.Operation fun(Instruction instruction) {
                if (instructions[instruction.num()] instanceof ReadWriteInstruction) {
                    ReadWriteInstruction readWriteInstruction = (ReadWriteInstruction) instructions[instruction.num()];
                    RPsiElement element = (RPsiElement) readWriteInstruction.getElement();
                    if (readWriteInstruction.getAccess() instanceof WriteAccess && isMatchingElement(var, element)) {
                        result.add(element);
                        return ControlFlowUtil.Operation.CONTINUE;
                    }
                }

                return ControlFlowUtil.Operation.NEXT;
            }
        });
    }

    /**
     * Matches only an RIdentifier with a non-null name equal to var's name and the same
     * local-variable flag. For example, two identifiers named total, one local and one not, do not
     * match.
     */
    private static boolean isMatchingElement(final RIdentifier var, final RPsiElement element) {
        if (element instanceof RIdentifier) {
            String name = element.getName();
            return name != null && name.equals(var.getName()) && (var.isLocalVariable() == ((RIdentifier) element).isLocalVariable());
        }

        return false;
    }


    @NotNull
    /**
     * For the specified element in the block it returns all elements of the var
     * defined in the block which use the element
     */
    public static RPsiElement[] getPostRefs(ScopeHolder block, final RIdentifier var, RPsiElement anchor) {
        RControlFlow controlFlow = block.getControlFlow();
        Instruction[] instructions = controlFlow.getInstructions();
        Instruction instruction = controlFlow.getInstructionByElement(anchor);
        assert instruction != null;

        final Collection<RPsiElement> result = new HashSet<RPsiElement>();

        // Starting from the successors keeps anchor's own instruction out of the result.
        for (Instruction succInstruction : instruction.allSucc()) {
            getPostRefs(var, instructions, succInstruction.num(), result);
        }
        return result.toArray(new RPsiElement[0]);
    }

    private static void getPostRefs(final RIdentifier var, final Instruction[] instructions, int num, final Collection<RPsiElement> result) {

        // Walks forward from num. A matching write ends that path unrecorded, so reads after a
        // reassignment are left out, while a matching read is added and the walk continues.
        ControlFlowUtil.iterate(num, instructions, new Function<Instruction, ControlFlowUtil.Operation>() {
            public ControlFlowUtil.Operation fun(Instruction instruction) {
                if (instruction instanceof ReadWriteInstruction) {
                    ReadWriteInstruction readWriteInstruction = (ReadWriteInstruction) instruction;
                    RPsiElement element = (RPsiElement) readWriteInstruction.getElement();
                    if (isMatchingElement(var, element)) {
                        if (readWriteInstruction.getAccess() instanceof WriteAccess) {
                            return ControlFlowUtil.Operation.CONTINUE;
                        }
                        result.add(element);
                    }
                }
                if (instruction.getElement() instanceof RCodeBlock) {
                    RCodeBlock block = (RCodeBlock) instruction.getElement();
                    RBlockArgumentList blockArguments = block.getBlockArguments();
                    if (blockArguments != null) {
                        // A block argument with the same name shadows the variable, so the whole
                        // block is skipped while the rest of this path is still searched.
                        for (RArgument arg : blockArguments.getArguments()) {
                            if (arg.getName().equals(var.getName())) {
                                return ControlFlowUtil.Operation.NEXT;
                            }
                        }
                    }
                    // If the name is not shadowed, the block body is searched from its first
                    // instruction in its own flow, adding its reads to the same set. Blocks nested
                    // deeper are searched the same way.
                    Instruction[] blockInstructions = block.getControlFlow().getInstructions();
                    getPostRefs(var, blockInstructions, 0, result);
                }
                return ControlFlowUtil.Operation.NEXT;
            }
        }, false);
    }
}
