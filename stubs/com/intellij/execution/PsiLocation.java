// Stand-in for the host platform's com.intellij.execution.PsiLocation.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** The location of a code element. */
public class PsiLocation<E extends PsiElement> extends Location<E> {
  private final Project myProject;
  private final E myElement;

  public PsiLocation(E element) {
    this(element.getProject(), element);
  }

  public PsiLocation(Project project, E element) {
    myProject = project;
    myElement = element;
  }

  public static <T extends PsiElement> PsiLocation<T> fromPsiElement(T element) {
    return element == null ? null : new PsiLocation<>(element);
  }

  public static <T extends PsiElement> PsiLocation<T> fromPsiElement(Project project, T element) {
    return element == null ? null : new PsiLocation<>(project, element);
  }

  @Override
  public E getPsiElement() {
    return myElement;
  }

  @Override
  public Project getProject() {
    return myProject;
  }
}
