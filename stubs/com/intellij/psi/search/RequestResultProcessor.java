// Stand-in for the host platform's com.intellij.psi.search.RequestResultProcessor.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;

/** Turns an occurrence of a searched word into the references found there. */
public abstract class RequestResultProcessor {
  private final Object myEquality;

  protected RequestResultProcessor(Object... equality) {
    myEquality = java.util.Arrays.asList(equality);
  }

  public abstract boolean processTextOccurrence(PsiElement element, int offsetInElement, Processor<? super PsiReference> consumer);

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && myEquality.equals(((RequestResultProcessor)o).myEquality);
  }

  @Override
  public int hashCode() {
    return myEquality.hashCode();
  }
}
