// Stand-in for the host platform's com.intellij.lang.surroundWith.Surrounder.
package com.intellij.lang.surroundWith;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

/** Puts code around the selected elements (a begin/end block, an if...). */
public interface Surrounder {
  String getTemplateDescription();

  boolean isApplicable(PsiElement[] elements);

  /** Surrounds the elements and returns the range to select afterwards. */
  TextRange surroundElements(Project project, Editor editor, PsiElement[] elements) throws IncorrectOperationException;
}
