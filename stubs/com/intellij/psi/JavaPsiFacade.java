// Stand-in for the host platform's com.intellij.psi.JavaPsiFacade (Java PSI).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.compiled.ClsClassImpl;
import com.intellij.psi.impl.file.PsiPackageImpl;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds Java classes and packages: those of the JDK, as the Java support reads them from its run-time image. The
 * stand-in host has no Java parser: the project's own Java sources and libraries are not read.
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

  /**
   * The scope is ignored here. The platform looks only within it.
   */
  public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
    return ClsClassImpl.find(myProject, qualifiedName);
  }

  public PsiPackage findPackage(String qualifiedName) {
    return PsiPackageImpl.find(myProject, qualifiedName);
  }

  public PsiResolveHelper getResolveHelper() {
    return new PsiResolveHelper();
  }

  public PsiElementFactory getElementFactory() {
    return new PsiElementFactory();
  }
}
