/*
 * Shared contract for array and hash patterns. The class constant may be absent, while its type
 * and the list of element patterns are always non-null, so callers can use them without a null
 * check.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public interface RArrayPatternBase extends RPsiElement {
    @NotNull
    RType getPatternClassType();

    @Nullable
    RConstant getPatternClass();

    @NotNull
    List<RPsiElement> getPatternElements();
}
