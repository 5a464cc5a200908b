// Stand-in for the host platform's com.intellij.lang.documentation.DocumentationProvider.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;

import java.util.List;

/** Gives the documentation of elements ("lang.documentationProvider"); null: none from this one. */
public interface DocumentationProvider {
  default String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
    return null;
  }

  default List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
    return null;
  }

  default String generateDoc(PsiElement element, PsiElement originalElement) {
    return null;
  }
}
