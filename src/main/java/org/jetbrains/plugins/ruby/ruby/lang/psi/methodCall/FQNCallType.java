/*
 * Call type whose data is the path of each argument, kept in argument order. It matches only calls
 * with at least one argument and is always persistent. For stubs, the list is written as a varint
 * count followed by each FQN, and it is read back in that same order into a storage object that
 * holds the list.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;

public class FQNCallType extends RubyCallType<List<FQN>> {

    /**
     * The operator keeps no state, so one instance serves every FQNCallType.
     */
    private static final FQNStorageOperator STORAGE_OPERATOR = new FQNStorageOperator();

    public FQNCallType(@NotNull String commandName) {
        super(commandName);
    }

    @NotNull
    @Override
    public List<FQN> getCallData(@NotNull RPossibleCall call) {
        // Gives one FQN per argument, in order, through RNameUtilCore.getPath; for example, `foo
        // A, B::C` gives `[A, B::C]`.
        return call.getArguments().stream().map(RNameUtilCore::getPath).collect(Collectors.toList());
    }

    @Override
    public final boolean isPersistent() {
        // Final, so subclasses cannot opt out of persistence.
        return true;
    }

    @Override
    public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
        // Calls with no arguments do not match this type.
        return possibleCall.getArguments().size() > 0;
    }

    @NotNull
    @Override
    protected StorageOperator<List<FQN>> getStorageOperator() {
        return STORAGE_OPERATOR;
    }

    private static class FQNStorageOperator extends StorageOperator<List<FQN>> {

        @NotNull
        @Override
        public Storage<List<FQN>> createStorage(@NotNull List<FQN> data) {
            return new FQNStorage(data);
        }

        @NotNull
        @Override
        public Storage<List<FQN>> readCallData(@NotNull StubInputStream inputStream) throws IOException {
            // The count written by writeCallData comes first, then that many FQNs, so both methods
            // must keep the same layout.
            int argsSize = inputStream.readVarInt();
            List<FQN> data = new ArrayList<>();
            for (int i = 0; i < argsSize; ++i) {
                data.add(FQN.Serialization.deserialize(inputStream));
            }
            return new FQNStorage(data);
        }

        @Override
        public void writeCallData(@NotNull Storage<List<FQN>> storage, @NotNull StubOutputStream outputStream) throws IOException {
            // Takes the list held by the storage, so what is written is exactly what createStorage
            // or readCallData stored.
            List<FQN> data = getCallData(storage);
            outputStream.writeVarInt(data.size());
            for (FQN arg : data) {
                FQN.Serialization.serialize(arg, outputStream);
            }
        }
    }

    /**
     * Holds the list it is given without copying it.
     */
    private static class FQNStorage implements Storage<List<FQN>> {

        private final List<FQN> data;

        private FQNStorage(List<FQN> data) {
            this.data = data;
        }

        @Override
        public List<FQN> getData() {
            return data;
        }
    }
}
