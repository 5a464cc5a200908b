// Stand-in for the host platform's com.intellij.codeInsight.intention.PsiElementBaseIntentionAction.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** An intention for the leaf element at the editor's caret. */
public abstract class PsiElementBaseIntentionAction extends BaseIntentionAction {
  public abstract boolean isAvailable(Project project, Editor editor, PsiElement element);

  public abstract void invoke(Project project, Editor editor, PsiElement element);

  /** The leaf at the caret, or the one just before it when the caret stands at the end of a word. */
  private static PsiElement elementAtCaret(Editor editor, PsiFile file) {
    if (editor == null || file == null) return null;
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    if ((element == null || Character.isWhitespace(element.getText().charAt(0))) && offset > 0) {
      PsiElement before = file.findElementAt(offset - 1);
      if (before != null) element = before;
    }
    return element;
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    PsiElement element = elementAtCaret(editor, file);
    return element != null && isAvailable(project, editor, element);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    PsiElement element = elementAtCaret(editor, file);
    if (element != null) invoke(project, editor, element);
  }
}
