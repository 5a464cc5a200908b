// Stand-in for the host platform's com.intellij.codeInsight.completion.LegacyCompletionContributor.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.HostCalls;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.PairConsumer;

/** Completion through the references at the caret. */
public class LegacyCompletionContributor extends CompletionContributor {
  /** Hands each reference of the caret's element (and its parents up to the file) to the consumer. */
  public static void processReferences(CompletionParameters parameters, CompletionResultSet result,
                                       PairConsumer<PsiReference, CompletionResultSet> consumer) {
    for (Object element = parameters.getPosition(); element instanceof PsiElement; element = HostCalls.call(element, "getParent")) {
      Object references = HostCalls.call(element, "getReferences");
      if (references instanceof PsiReference[] && ((PsiReference[])references).length > 0) {
        for (PsiReference reference : (PsiReference[])references) {
          HostCalls.call(consumer, "consume", reference, result);
        }
        return;
      }
      if (element.getClass().getSimpleName().endsWith("File")) return;
    }
  }
}
