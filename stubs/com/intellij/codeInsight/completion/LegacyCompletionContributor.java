// Stand-in for the host platform's com.intellij.codeInsight.completion.LegacyCompletionContributor.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.PairConsumer;

/** Completion through the references at the caret; as the host's catch-all contributor, it adds their variants. */
public class LegacyCompletionContributor extends CompletionContributor {
  /** Each reference at the caret adds its variants, with the reference's text up to the caret as their prefix. */
  @Override
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    processReferences(parameters, result, (reference, set) -> {
      for (Object variant : reference.getVariants()) set.addElement(CompletionData.objectToLookupItem(variant));
    });
  }

  /**
   * Hands each reference whose range holds the caret to the consumer, with a result set whose prefix is the reference's
   * text up to the caret: the references of the caret's element or, if none holds the caret, of its nearest parent
   * that has such references.
   */
  public static void processReferences(CompletionParameters parameters, CompletionResultSet result,
                                       PairConsumer<PsiReference, CompletionResultSet> consumer) {
    int offset = parameters.getOffset();
    for (PsiElement element = parameters.getPosition(); element != null && !(element instanceof PsiFile); element = element.getParent()) {
      boolean found = false;
      for (PsiReference reference : element.getReferences()) {
        PsiElement referenceElement = reference.getElement();
        int start = referenceElement.getTextRange().getStartOffset();
        TextRange range = reference.getRangeInElement();
        if (!range.shiftRight(start).containsOffset(offset)) continue;
        consumer.consume(reference, result.withPrefixMatcher(referenceElement.getText().substring(range.getStartOffset(), offset - start)));
        found = true;
      }
      if (found) return;
    }
  }
}
