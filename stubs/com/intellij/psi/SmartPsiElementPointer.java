// Stand-in for the host platform's com.intellij.psi.SmartPsiElementPointer.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

/** Points to an element and finds it again after its file was parsed anew. */
public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();

  PsiFile getContainingFile();

  Project getProject();

  VirtualFile getVirtualFile();

  TextRange getRange();

  TextRange getPsiRange();
}
