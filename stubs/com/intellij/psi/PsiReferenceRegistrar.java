// Stand-in for the host platform's com.intellij.psi.PsiReferenceRegistrar.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;

import java.util.ArrayList;
import java.util.List;

/** Takes the reference providers of the contributors, each with the pattern of the elements it serves. */
public class PsiReferenceRegistrar {
  public static final double DEFAULT_PRIORITY = 0.0;
  public static final double HIGHER_PRIORITY = 100.0;
  public static final double LOWER_PRIORITY = -100.0;

  /** A provider with its pattern and priority. */
  public static final class Registration {
    public final ElementPattern<? extends PsiElement> pattern;
    public final PsiReferenceProvider provider;
    public final double priority;

    Registration(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider, double priority) {
      this.pattern = pattern;
      this.provider = provider;
      this.priority = priority;
    }
  }

  private final List<Registration> myRegistrations = new ArrayList<>();

  public <T extends PsiElement> void registerReferenceProvider(ElementPattern<T> pattern, PsiReferenceProvider provider) {
    registerReferenceProvider(pattern, provider, DEFAULT_PRIORITY);
  }

  public <T extends PsiElement> void registerReferenceProvider(ElementPattern<T> pattern, PsiReferenceProvider provider, double priority) {
    myRegistrations.add(new Registration(pattern, provider, priority));
    myRegistrations.sort((a, b) -> Double.compare(b.priority, a.priority));
  }

  public List<Registration> getRegistrations() {
    return myRegistrations;
  }
}
