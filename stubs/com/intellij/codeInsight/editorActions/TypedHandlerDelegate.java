// Stand-in for the host platform's com.intellij.codeInsight.editorActions.TypedHandlerDelegate.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Hooks around a typed character: before it goes in, after, and for the completion popup. */
public abstract class TypedHandlerDelegate {
  /** STOP ends the handling of the character; CONTINUE lets the next hook and the default run. */
  public enum Result {
    STOP,
    CONTINUE,
    DEFAULT
  }

  public Result checkAutoPopup(char charTyped, Project project, Editor editor, PsiFile file) {
    return Result.CONTINUE;
  }

  public Result beforeSelectionRemoved(char c, Project project, Editor editor, PsiFile file) {
    return Result.CONTINUE;
  }

  public Result beforeCharTyped(char c, Project project, Editor editor, PsiFile file, FileType fileType) {
    return Result.CONTINUE;
  }

  public Result charTyped(char c, Project project, Editor editor, PsiFile file) {
    return Result.CONTINUE;
  }
}
