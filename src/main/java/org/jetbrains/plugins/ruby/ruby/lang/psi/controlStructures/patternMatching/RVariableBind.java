/*
 * Binds a pattern to a variable. The pattern is always non-null, while the identifier may be null
 * and must be checked.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public interface RVariableBind extends RPsiElement {
    @NotNull
    RPsiElement getPattern();

    @Nullable
    RIdentifier getVariable();
}
