// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionUtil.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

import java.util.Map;
import java.util.WeakHashMap;

/** Completion helpers: the dummy identifier, and the way back from the completion copy to the original. */
public class CompletionUtil {
  public static final String DUMMY_IDENTIFIER = CompletionInitializationContext.DUMMY_IDENTIFIER;
  public static final String DUMMY_IDENTIFIER_TRIMMED = CompletionInitializationContext.DUMMY_IDENTIFIER_TRIMMED;

  private static final Map<PsiElement, PsiElement> ourOriginals = new WeakHashMap<>();

  /** Called by the launcher that completes in a copy of a file: the copy's element and the original's. */
  public static synchronized void setOriginal(PsiElement copy, PsiElement original) {
    ourOriginals.put(copy, original);
  }

  /** The element of the original file for an element of the completion copy, or null when there is none. */
  @SuppressWarnings("unchecked")
  public static synchronized <T extends PsiElement> T getOriginalElement(T element) {
    // Finds only pairs given to setOriginal; the host looks in the original file by range.
    return (T)ourOriginals.get(element);
  }

  public static <T extends PsiElement> T getOriginalOrSelf(T element) {
    T original = getOriginalElement(element);
    return original == null ? element : original;
  }
}
