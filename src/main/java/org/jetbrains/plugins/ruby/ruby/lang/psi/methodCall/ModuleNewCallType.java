/*
 * Recognizes `Module.new` calls on a receiver named `Module`. Unlike the class variant, it adds no
 * superclass, so its data is the plain FQN from the parent type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

public class ModuleNewCallType extends ClassModuleCallType {

    private static final String UNIQUE_NAME = "Module.new";

    public ModuleNewCallType() {
        super("new", "anonymous Module");
    }

    @Override
    public @NotNull String getUniqueName() {
        return UNIQUE_NAME;
    }

    @Override
    protected boolean isClass() {
        // Returns false where the class variants do not, which tells this module type apart.
        return false;
    }

    @Override
    public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
        // Only calls whose receiver is named `Module` match.
        return RubyCallTypeRegistry.hasReceiverWithName(possibleCall, "Module");
    }
}
