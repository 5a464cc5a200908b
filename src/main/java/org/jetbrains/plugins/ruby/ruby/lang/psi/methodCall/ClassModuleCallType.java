/*
 * Describes calls that define an anonymous class or module, such as `Class.new` or `Module.new`,
 * whose data is a single FQN. getCallData takes the first entry the parent type computes for the
 * call, or for the inner call when the call carries a block, and rebuilds it as that one FQN.
 * indexStub runs the parent's indexing and then records that FQN's full path in the
 * anonymous-defining-call index. Block-call stubs are not indexed by this type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.stubs.IndexSink;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyAnonymousDefiningCallIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class ClassModuleCallType extends AnonymousDefiningCallType {

    private final String myPresentationName;

    public ClassModuleCallType(@NotNull String commandName, @NotNull String presentationName) {
        super(commandName);
        myPresentationName = presentationName;
    }

    @Override
    public boolean shouldIndex(@NotNull RBlockCallStub rBlockCallStub) {
        // Block-call stubs are skipped here; getCallData reads the data from their inner call.
        return false;
    }

    @Override
    public void indexStub(RPossibleCallStub<?> callStub, IndexSink sink) {
        super.indexStub(callStub, sink);
        List<FQN> args = callStub.getCallData().getData(this);
        // getCallData always returns a one-element list, so index 0 is the anonymous class or
        // module FQN, and its full path is the index key.
        sink.occurrence(RubyAnonymousDefiningCallIndex.KEY, args.get(0).getFullPath());
    }

    @NotNull
    public FQN getClassModuleFQN(@NotNull RPossibleCall call) {
        // Stops data that belongs to another call type from being read as this type's FQN list.
        if (call.getCallType() != this) {
            throw new IllegalArgumentException("call has wrong calltype: " + call.getCallType());
        }
        return call.getData(this).get(0);
    }

    @NotNull
    @Override
    public List<FQN> getCallData(@NotNull RPossibleCall call) {
        final List<FQN> data;
        // for a call with a block, the data comes from the underlying call
        if (call instanceof RBlockCall) {
            // A block call wraps the real command call, which holds the arguments the parent type
            // reads.
            RPossibleCall cmd = ((RBlockCall)call).getCall();
            data = super.getCallData(cmd);
        }
        else {
            data = super.getCallData(call);
        }
        // Only the first entry is kept, so any further entries the parent returns are dropped.
        return Collections.singletonList(
                FQN.Builder.create(data.get(0).asList(), true));
    }

    @NotNull
    public String getPresentationName() {
        return myPresentationName;
    }
}
