// Stand-in for the host platform's com.intellij.psi.search.PsiShortNamesCache (Java PSI).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;

/** Java classes by short name; the stand-in host knows no Java classes. */
public class PsiShortNamesCache {
  private static final PsiShortNamesCache ourInstance = new PsiShortNamesCache();

  public static PsiShortNamesCache getInstance(Project project) {
    return ourInstance;
  }

  public PsiClass[] getClassesByName(String name, GlobalSearchScope scope) {
    return PsiClass.EMPTY_ARRAY;
  }
}
