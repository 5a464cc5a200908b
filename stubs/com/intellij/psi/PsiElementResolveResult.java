// Stand-in for the host platform's com.intellij.psi.PsiElementResolveResult.
package com.intellij.psi;

import java.util.Collection;

/** A resolve result holding an element; valid unless made otherwise. */
public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;
  private final boolean myValidResult;

  public PsiElementResolveResult(PsiElement element) {
    this(element, true);
  }

  public PsiElementResolveResult(PsiElement element, boolean validResult) {
    myElement = element;
    myValidResult = validResult;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    return myValidResult;
  }

  public static ResolveResult[] createResults(Collection<? extends PsiElement> elements) {
    if (elements.isEmpty()) return EMPTY_ARRAY;
    ResolveResult[] result = new ResolveResult[elements.size()];
    int i = 0;
    for (PsiElement element : elements) {
      result[i++] = new PsiElementResolveResult(element);
    }
    return result;
  }

  public static ResolveResult[] createResults(PsiElement... elements) {
    if (elements.length == 0) return EMPTY_ARRAY;
    ResolveResult[] result = new ResolveResult[elements.length];
    for (int i = 0; i < elements.length; i++) {
      result[i] = new PsiElementResolveResult(elements[i]);
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    // The instanceof test lets an instance of a subclass equal a plain result with the same
    // element and flag, whereas the platform's method requires both objects to be of the same
    // class.
    return o instanceof PsiElementResolveResult r && r.myValidResult == myValidResult &&
           java.util.Objects.equals(r.myElement, myElement);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hashCode(myElement) * 31 + (myValidResult ? 1 : 0);
  }

  @Override
  public String toString() {
    return "PsiElementResolveResult(" + myElement + ")";
  }
}
