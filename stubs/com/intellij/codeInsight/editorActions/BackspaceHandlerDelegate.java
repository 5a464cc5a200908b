// Stand-in for the host platform's com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** Hooks around Backspace: before the character goes, and after (true when the hook did the work). */
public abstract class BackspaceHandlerDelegate {
  public abstract void beforeCharDeleted(char c, PsiFile file, Editor editor);

  public abstract boolean charDeleted(char c, PsiFile file, Editor editor);
}
