// Stand-in for the host platform's com.intellij.codeInsight.editorActions.smartEnter.SmartEnterProcessor.
package com.intellij.codeInsight.editorActions.smartEnter;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** "Complete statement": finishes the statement at the caret. */
public abstract class SmartEnterProcessor {
  public abstract boolean process(Project project, Editor editor, PsiFile psiFile);

  /** The outermost element that starts on the caret's line and holds the caret (a statement, in effect). */
  protected PsiElement getStatementAtCaret(Editor editor, PsiFile psiFile) {
    int caret = editor.getCaretModel().getOffset();
    CharSequence text = editor.getDocument().getCharsSequence();
    int lineStart = caret;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int at = caret > 0 && (caret >= text.length() || Character.isWhitespace(text.charAt(caret))) ? caret - 1 : caret;
    PsiElement element = psiFile.findElementAt(at);
    PsiElement result = null;
    while (element != null && element != psiFile) {
      if (element.getTextRange().getStartOffset() < lineStart) break;
      result = element;
      element = element.getParent();
    }
    return result;
  }
}
