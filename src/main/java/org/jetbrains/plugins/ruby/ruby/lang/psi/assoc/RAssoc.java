/*
 * Declares a named Ruby PSI element with nullable key and value elements, a non-null key text and
 * the isRuby19Assoc flag.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.assoc;

import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RAssoc extends RPsiElement, PsiNamedElement
{
    @Nullable
    RPsiElement getKey();

    @NotNull
    String getKeyText();

    @Nullable 
    RPsiElement getValue();

    boolean isRuby19Assoc();
}
