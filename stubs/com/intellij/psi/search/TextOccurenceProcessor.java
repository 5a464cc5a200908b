// Stand-in for the host platform's com.intellij.psi.search.TextOccurenceProcessor.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

/** Told of each element that holds an occurrence of a word, and where in it; false stops the search. */
@FunctionalInterface
public interface TextOccurenceProcessor {
  boolean execute(PsiElement element, int offsetInElement);
}
