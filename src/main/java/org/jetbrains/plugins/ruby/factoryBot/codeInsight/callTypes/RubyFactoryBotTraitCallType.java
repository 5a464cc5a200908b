/*
 * Recognises `trait` calls inside a FactoryBot define block, pulls the trait's name and enclosing
 * scope out of the call, and adds that name to a stub index. getCallData builds the data that
 * indexStub later reads back from the stub through getData(this). isCompatible narrows the
 * inherited match to calls nested in a define block.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.stubs.indexes.RubyFactoryBotTraitNameIndex;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.util.RubyFactoryBotPsiUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public final class RubyFactoryBotTraitCallType extends RubyFactoryBotModelCallType {
    RubyFactoryBotTraitCallType() {
        super("trait");
    }

    @Override
    public @NotNull RubyFactoryBotCallTypeData getCallData(@NotNull RPossibleCall call) {
        // The name comes from evaluating the call's model-name argument as a string or symbol, and
        // the scope is the FQN of the context that encloses the call.
        final String name = RubyInterpretUtil.evaluateStringOrSymbolElement(RubyFactoryBotPsiUtil.getModelNameElement(call));
        final FQN scopeContext = RubyFactoryBotCallTypeProvider.getScopeContextFqn(call);

        // Only the name and the scope FQN are filled in: the list is empty and the two middle
        // values are null.
        return new RubyFactoryBotCallTypeData(name, Collections.emptyList(), null, null, scopeContext);
    }

    @Override
    public void indexStub(@NotNull RPossibleCallStub<?> stub, @NotNull IndexSink sink) {
        final RubyFactoryBotCallTypeData data = stub.getCallData().getData(this);
        final String name = data.getName();
        // Null or empty names are not indexed, so the trait index never gets an empty key.
        if (StringUtil.isNotEmpty(name)) {
            sink.occurrence(RubyFactoryBotTraitNameIndex.KEY, name);
        }
    }

    @Override
    public boolean isCompatible(@NotNull RPossibleCall call) {
        // The inherited check runs first, and the define-block test then rejects trait calls
        // outside FactoryBot definitions.
        return super.isCompatible(call) && RubyFactoryBotCallTypeProvider.isInFactoryBotDefineBlockCall(call);
    }
}
