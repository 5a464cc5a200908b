/*
 * Contract for hash keys computed from the call context: list them, test one key, and resolve a
 * key to an element or null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DynamicHashKeyProvider {
    @NotNull
    List<String> getKeys(RubyCallArgumentContext context);

    boolean hasKey(RubyCallArgumentContext context, String key);

    @Nullable
    PsiElement resolveKey(RubyCallArgumentContext context, String key);
}
