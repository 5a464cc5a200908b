/*
 * Recognizes `Class.new` calls on a receiver named `Class`. When the call has exactly one
 * argument, the path of that argument is folded into the anonymous class FQN as its superclass.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AnonymousClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;

public class ClassNewCallType extends ClassModuleCallType {

    private static final String UNIQUE_NAME = "Class.new";

    public ClassNewCallType() {
        super("new", "anonymous Class");
    }

    @Override
    public @NotNull String getUniqueName() {
        return UNIQUE_NAME;
    }

    @Override
    public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
        // Only calls whose receiver is named `Class` match, so a plain `new` on any other receiver
        // is not taken.
        return RubyCallTypeRegistry.hasReceiverWithName(possibleCall, "Class");
    }

    @NotNull
    @Override
    public List<FQN> getCallData(@NotNull RPossibleCall call) {
        final List<FQN> data = super.getCallData(call);
        // Calls with zero or several arguments keep the plain FQN with no superclass.
        if (call.getArguments().size() != 1) {
            return data;
        }
        // For `Class.new(Base)`, the single argument's path `Base` is combined with the inherited
        // FQN.
        return Collections.singletonList(AnonymousClassModuleSymbol.createFQNWithSuperclass(data.get(0),
                RNameUtilCore.getPath((PsiElement) call.getArguments().get(0))));
    }
}
