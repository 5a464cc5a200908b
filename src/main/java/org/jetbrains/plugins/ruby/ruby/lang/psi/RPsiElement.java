/*
 * Base interface for Ruby PSI elements that can be navigated to and serve as POM targets, adding
 * the enclosing container and language level.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.pom.PomTarget;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public interface RPsiElement extends NavigatablePsiElement, PomTarget {
    @Nullable
    RContainer getParentContainer();

    @Nullable
    LanguageLevel getLanguageLevel();

    @SuppressWarnings("AmbiguousMethodCall")
    @Nullable
    PsiReference getReferenceEx(boolean create);

}
