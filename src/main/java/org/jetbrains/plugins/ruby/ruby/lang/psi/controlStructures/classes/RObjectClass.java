/*
 * An object's singleton class, with helpers that build and recognise singleton-class FQNs through
 * a reserved marker name.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;

public interface RObjectClass extends RClass {
    String SINGLETON_CLASS_NAME = "$$SINGLETON$$";

    FQN SINGLETON_CLASS_FQN = FQN.Builder.create(Collections.singletonList(SINGLETON_CLASS_NAME), false);
    @Nullable
    RClassObject getObject();
    String getPresentableName();

    @NotNull
    static FQN makeSingletonClassFQN(@NotNull final FQN fqn) {
        // For self the FQN is the marker alone; any other FQN, such as Foo, gets the marker
        // appended as a constant after Foo.
        if (FQN.same(fqn, "self")) {
            return SINGLETON_CLASS_FQN;
        } else {
            return FQN.Builder.appendConstant(fqn, SINGLETON_CLASS_FQN);
        }
    }

    /**
     * True when the marker is the last name, or the last name of getCallerFQN().
     */
    static boolean isSingletonFQN(@NotNull FQN fqn) {
        return fqn.getShortName().equals(SINGLETON_CLASS_NAME) ||
                fqn.getCallerFQN().getShortName().equals(SINGLETON_CLASS_NAME);
    }
}
