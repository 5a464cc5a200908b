// Stand-in for the host platform's com.intellij.lang.findUsages.FindUsagesProvider.
package com.intellij.lang.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.psi.PsiElement;

/** Tells which elements one can find the usages of, and how to name them ("lang.findUsagesProvider"). */
public interface FindUsagesProvider {
  default WordsScanner getWordsScanner() {
    return null;
  }

  boolean canFindUsagesFor(PsiElement psiElement);

  String getHelpId(PsiElement psiElement);

  String getType(PsiElement element);

  String getDescriptiveName(PsiElement element);

  String getNodeText(PsiElement element, boolean useFullName);
}
