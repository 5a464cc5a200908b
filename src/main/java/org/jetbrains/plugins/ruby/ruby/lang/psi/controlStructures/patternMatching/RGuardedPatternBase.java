/*
 * Shared contract for the if and unless guarded patterns. Both the pattern and its condition may
 * be null, while the modifier keyword element is promised to be present.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;

public interface RGuardedPatternBase extends RPsiElement {
    @Nullable
    RPsiElement getPattern();

    @Nullable
    RCondition getCondition();

    @NotNull
    PsiElement getModifierKeyword();
}
