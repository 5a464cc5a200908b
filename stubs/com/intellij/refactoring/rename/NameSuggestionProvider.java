// Stand-in for the host platform's com.intellij.refactoring.rename.NameSuggestionProvider.
package com.intellij.refactoring.rename;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.SuggestedNameInfo;

import java.util.Collection;
import java.util.Set;

/** Adds names to offer when an element is renamed. */
public interface NameSuggestionProvider {
  SuggestedNameInfo getSuggestedNames(PsiElement element, PsiElement nameSuggestionContext, Set<String> result);

  default Collection<LookupElement> completeName(PsiElement element, PsiElement nameSuggestionContext, String prefix) {
    return null;
  }
}
