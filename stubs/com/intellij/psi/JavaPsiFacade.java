// Stand-in for the host platform's com.intellij.psi.JavaPsiFacade (Java PSI).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds Java classes and packages. The stand-in host has no Java support (no Java parser, no class
 * files read), so no class or package is found.
 */
public class JavaPsiFacade {
  private static final Map<Project, JavaPsiFacade> ourInstances = Collections.synchronizedMap(new WeakHashMap<>());

  private final Project myProject;

  protected JavaPsiFacade(Project project) {
    myProject = project;
  }

  public static JavaPsiFacade getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, JavaPsiFacade::new);
  }

  public Project getProject() {
    return myProject;
  }

  public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
    return null;
  }

  public PsiPackage findPackage(String qualifiedName) {
    return null;
  }

  public PsiResolveHelper getResolveHelper() {
    return new PsiResolveHelper();
  }

  public PsiElementFactory getElementFactory() {
    return new PsiElementFactory();
  }
}
