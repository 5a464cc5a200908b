// Stand-in for the host platform's com.intellij.ide.actions.QualifiedNameProvider.
package com.intellij.ide.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** Copies an element's qualified name ("Copy Reference") and finds an element by one. */
public interface QualifiedNameProvider {
  PsiElement adjustElementToCopy(PsiElement element);

  String getQualifiedName(PsiElement element);

  PsiElement qualifiedNameToElement(String fqn, Project project);
}
