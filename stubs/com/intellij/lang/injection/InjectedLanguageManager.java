// Stand-in for the host platform's com.intellij.lang.injection.InjectedLanguageManager.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Injected code: the host element that a piece of injected code lives in. */
public class InjectedLanguageManager {
  private static final Map<Project, InjectedLanguageManager> ourInstances = Collections.synchronizedMap(new WeakHashMap<>());

  private final Project myProject;

  protected InjectedLanguageManager(Project project) {
    myProject = project;
  }

  public static InjectedLanguageManager getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, InjectedLanguageManager::new);
  }

  public Project getProject() {
    return myProject;
  }

  /** The host whose text the element's file was injected from, or null for a file of its own. */
  public PsiLanguageInjectionHost getInjectionHost(PsiElement element) {
    PsiFile file = element instanceof PsiFile f ? f : element.getContainingFile();
    PsiElement context = file == null ? null : file.getContext();
    return context instanceof PsiLanguageInjectionHost host ? host : null;
  }

  public PsiFile getTopLevelFile(PsiElement element) {
    PsiLanguageInjectionHost host = getInjectionHost(element);
    return host != null ? getTopLevelFile(host) : element.getContainingFile();
  }
}
