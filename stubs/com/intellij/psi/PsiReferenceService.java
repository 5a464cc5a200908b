// Stand-in for the host platform's com.intellij.psi.PsiReferenceService.
package com.intellij.psi;

import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The references of an element: its own and those the reference contributors give. */
public class PsiReferenceService {
  private static final PsiReferenceService ourInstance = new PsiReferenceService();

  public static PsiReferenceService getService() {
    return ourInstance;
  }

  /** What the caller wants references for: an offset in the element, or a kind of target. */
  public static class Hints {
    public static final Hints NO_HINTS = new Hints();

    public final PsiElement target;
    public final Integer offsetInElement;

    public Hints() {
      this(null, null);
    }

    public Hints(PsiElement target, Integer offsetInElement) {
      this.target = target;
      this.offsetInElement = offsetInElement;
    }
  }

  /**
   * Hints are ignored here; the platform passes them on to narrow the references.
   */
  public List<PsiReference> getReferences(PsiElement element, Hints hints) {
    List<PsiReference> result = new ArrayList<>(Arrays.asList(element.getReferences()));
    for (PsiReference reference : ReferenceProvidersRegistry.getReferencesFromProviders(element)) {
      if (!result.contains(reference)) result.add(reference);
    }
    return result;
  }
}
