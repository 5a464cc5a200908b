/*
 * Describes a symbolic method call through its name, its nullable receiver, its argument list and
 * two boolean queries: whether the call is constant and whether a block is given.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.IncomingType;

public interface SymbolicCall extends SymbolicExpression {

    @NotNull
    List<SymbolicArgumentInfo> getArguments();

    @NotNull
    String getName();

    @Nullable
    SymbolicExpression getReceiver();

    boolean isConstant();

    public boolean isBlockGiven();

    /**
     * One call argument: its IncomingType, its key name and its symbolic value, all fixed at
     * construction and exposed through getters.
     */
    class SymbolicArgumentInfo {
        @NotNull
        private final IncomingType myType;
        @NotNull
        private final String myKeyName;
        @NotNull
        private final SymbolicExpression myExpression;

        public SymbolicArgumentInfo(@NotNull IncomingType type,
                                    @NotNull String keyName,
                                    @NotNull SymbolicExpression expression) {
            myType = type;
            myKeyName = keyName;
            myExpression = expression;
        }

        @NotNull
        public String getKeyName() {
            return myKeyName;
        }

        @NotNull
        public SymbolicExpression getExpression() {
            return myExpression;
        }

        @NotNull
        public IncomingType getType() {
            return myType;
        }
    }

}
