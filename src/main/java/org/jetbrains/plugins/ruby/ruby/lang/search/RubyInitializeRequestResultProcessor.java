/*
 * Filters occurrences of the word new down to new-call references that resolve to the searched
 * element, and hands those to the consumer.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.NewQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.NewReference;

final class RubyInitializeRequestResultProcessor extends RubyRequestResultProcessor {
  RubyInitializeRequestResultProcessor(@NotNull PsiElement element) {
    super(element);
  }

  @Override
  public boolean processTextOccurrence(@NotNull PsiElement element, int offsetInElement, @NotNull Processor<? super PsiReference> consumer) {
    // Occurrences that fail the inherited shouldProcess check are skipped without stopping the
    // search.
    if (!shouldProcess(element)) return true;

    final PsiReference[] references = element.getReferences();
    for (PsiReference reference : references) {
      // Only NewQualifiedReference and NewReference kinds count, and a false answer from the
      // consumer stops the whole search.
      if ((reference instanceof NewQualifiedReference || reference instanceof NewReference)
              && reference.isReferenceTo(myElement) && !consumer.process(reference)) {
        return false;
      }
    }
    return true;
  }
}
