/*
 * Pattern element that refers to a variable; getVariable may return null, so callers must check
 * it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public interface RPatternVarRef extends RPsiElement {
    @Nullable
    RIdentifier getVariable();
}
