/*
 * Extends the platform's PsiReference with a hook through which a reference adds its own
 * completion variants to a result set.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.psi.PsiReference;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

/**
 * Reference that can contribute its own completion variants.
 */
public interface PsiReferenceWithCompletion extends PsiReference {
  /**
   * The default adds nothing, so implementers opt in by overriding.
   */
  default void addCompletions(@NotNull final CompletionParameters parameters, final ProcessingContext context,
                              @NotNull final CompletionResultSet result) {}
}
