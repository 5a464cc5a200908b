/*
 * Holds the output of one symbolic execution run: each instruction's out-context, which the engine
 * fills in, and the method-wide context shared across the whole run.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.codeInsight.controlflow.Instruction;

import gnu.trove.THashMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SymbolicExecutionResult<T, U> {

    @NotNull private final Map<Instruction, T> myInstruction2OutContext;
    @NotNull private final U myMethodContext;

    /**
     * The package-private constructor presizes the map to the instruction count, since the engine
     * stores exactly one out-context per visited instruction.
     */
    SymbolicExecutionResult(int instructionCount, @NotNull U methodContext) {
        myInstruction2OutContext = new THashMap<>(instructionCount);
        myMethodContext = methodContext;
    }

    @NotNull
    public Map<Instruction, T> getInstruction2OutContext() {
        return myInstruction2OutContext;
    }

    @NotNull
    public U getMethodContext() {
        return myMethodContext;
    }
}
