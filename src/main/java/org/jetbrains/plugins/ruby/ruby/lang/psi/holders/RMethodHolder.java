package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * The holder for all methods defined inside this scope.
 */
public interface RMethodHolder extends RContainer {
    /**
     * @return list of methods declared inside this scope.
     * @see #findMethodByName(String)
     */
    @NotNull
    List<RMethod> getMethods();

    /**
     * The same list as {@link #getMethods()}.
     */
    @NotNull
    default List<RMethod> getMethods_2() {
        return getMethods();
    }

    /**
     * Finds declaration of method by its name. Returns {@code null} if no method was found.
     * @param name Name of method.
     * @return Method declaration element in psi tree.
     */
    @Nullable
    RMethod findMethodByName(String name);
}
