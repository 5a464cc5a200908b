// Stand-in for the host platform's com.intellij.codeInsight.intention.PsiElementBaseIntentionAction.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * An intention for the element at the caret. The stand-in launcher finds that element and calls
 * the element forms; the file forms are reached only when a caller hands the element in through
 * {@link #setElementAtCaret}.
 */
public abstract class PsiElementBaseIntentionAction extends BaseIntentionAction {
  private PsiElement myElementAtCaret;

  public abstract boolean isAvailable(Project project, Editor editor, PsiElement element);

  public abstract void invoke(Project project, Editor editor, PsiElement element);

  public void setElementAtCaret(PsiElement element) {
    myElementAtCaret = element;
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return myElementAtCaret != null && isAvailable(project, editor, myElementAtCaret);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    if (myElementAtCaret != null) invoke(project, editor, myElementAtCaret);
  }
}
