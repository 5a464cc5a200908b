/*
 * Pairs the types of a method's named parameters with its return type. The fields are
 * package-private and final, and the list is kept as the reference passed in, so later changes to
 * that list show through the getters.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.signature;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;

public final class RSignature {
    @NotNull final List<TypedArgument> myParameterTypes;
    @NotNull
    final SerializableType myReturnType;


    /**
     * A possible type for parameters and return value of a method
     */
    public RSignature(@NotNull List<RSignature.TypedArgument> types,
                       @NotNull SerializableType type) {
        // The list is kept as given, with no copy, so whoever built it still shares its contents
        // with this signature.
        myParameterTypes = types;
        myReturnType = type;
    }

    @NotNull
    public List<TypedArgument> getParameterTypes() {
        return myParameterTypes;
    }

    @NotNull
    public SerializableType getReturnType() {
        return myReturnType;
    }

    @Override
    public String toString() {
        // The text joins the list's own string form with the return type; each element prints
        // through TypedArgument.toString.
        return "params=" + myParameterTypes + ", returns=" + myReturnType;
    }

    /**
     * Binds one parameter name to its type. Both are public final fields, so it is read directly
     * without getters.
     */
    public static class TypedArgument {
        @NotNull
        public final String name;
        @NotNull
        public final SerializableType type;

        public TypedArgument(@NotNull String name, @NotNull SerializableType type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public String toString() {
            // For example, name "x" with a type whose string form is T prints as "x: T".
            return name + ": " + type;
        }
    }
}
