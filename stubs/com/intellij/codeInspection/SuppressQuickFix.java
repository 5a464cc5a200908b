// Stand-in for the host platform's com.intellij.codeInspection.SuppressQuickFix.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** A fix that suppresses an inspection at an element. */
public interface SuppressQuickFix extends LocalQuickFix {
  SuppressQuickFix[] EMPTY_ARRAY = new SuppressQuickFix[0];

  boolean isAvailable(Project project, PsiElement context);

  default boolean isSuppressAll() {
    return false;
  }
}
