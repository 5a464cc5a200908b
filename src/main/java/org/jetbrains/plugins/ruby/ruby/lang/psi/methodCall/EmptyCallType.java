/*
 * Call type with no data of its own (`Void`) that matches every call. Its persistence is set in
 * the constructor, and it stores through the empty storage operator.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

public class EmptyCallType extends RubyCallType<Void> {

    private final boolean myPersistent;

    public EmptyCallType(@NotNull String commandName) {
        // Without a flag the type is not persistent.
        this(commandName, false);
    }

    public EmptyCallType(@NotNull String commandName, boolean persistent) {
        super(commandName);
        myPersistent = persistent;
    }

    @Override
    public @NotNull Void getCallData(@NotNull RPossibleCall call) {
        // There is never any data here, so callers must not ask for it.
        throw new AssertionError("Should not try to get data from incompatible call types");
    }

    @Override
    public boolean isPersistent() {
        return myPersistent;
    }

    @Override
    public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
        return true;
    }

    @Override
    public @NotNull StorageOperator<Void> getStorageOperator() {
        // Nothing is written or read for this type.
        return StorageOperator.EMPTY;
    }
}
