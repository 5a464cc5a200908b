// Stand-in for the host platform's com.intellij.codeInsight.editorActions.smartEnter.SmartEnterProcessor.
package com.intellij.codeInsight.editorActions.smartEnter;

import com.intellij.codeInsight.HostCalls;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** "Complete statement": finishes the statement at the caret. */
public abstract class SmartEnterProcessor {
  public abstract boolean process(Project project, Editor editor, PsiFile psiFile);

  /** The outermost element that starts on the caret's line and holds the caret (a statement, in effect). */
  protected PsiElement getStatementAtCaret(Editor editor, PsiFile psiFile) {
    int caret = HostCalls.caretOffset(editor);
    Object document = HostCalls.document(editor);
    String text = HostCalls.text(document);
    int lineStart = caret;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int at = caret > 0 && (caret >= text.length() || Character.isWhitespace(text.charAt(caret))) ? caret - 1 : caret;
    Object element = HostCalls.call(psiFile, "findElementAt", at);
    Object result = null;
    while (element != null && element != psiFile) {
      int start = (Integer)HostCalls.call(HostCalls.call(element, "getTextRange"), "getStartOffset");
      if (start < lineStart) break;
      result = element;
      element = HostCalls.call(element, "getParent");
    }
    return (PsiElement)result;
  }
}
