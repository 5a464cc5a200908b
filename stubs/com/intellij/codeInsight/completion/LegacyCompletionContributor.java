// Stand-in for the host platform's com.intellij.codeInsight.completion.LegacyCompletionContributor.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.PairConsumer;

/** Completion through the references at the caret. */
public class LegacyCompletionContributor extends CompletionContributor {
  /** Hands each reference of the caret's element (and its parents up to the file) to the consumer. */
  public static void processReferences(CompletionParameters parameters, CompletionResultSet result,
                                       PairConsumer<PsiReference, CompletionResultSet> consumer) {
    for (PsiElement element = parameters.getPosition(); element != null; element = element.getParent()) {
      PsiReference[] references = element.getReferences();
      if (references.length > 0) {
        for (PsiReference reference : references) {
          consumer.consume(reference, result);
        }
        return;
      }
      if (element instanceof PsiFile) return;
    }
  }
}
