/*
 * Argument with a separate nullable name element and a flag saying whether it is required.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RNamedArgument extends RArgument {
    @Nullable
    RPsiElement getNameIdentifier();

    boolean isRequired();
}
