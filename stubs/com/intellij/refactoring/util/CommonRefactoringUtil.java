// Stand-in for the host platform's com.intellij.refactoring.util.CommonRefactoringUtil.
package com.intellij.refactoring.util;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Refactoring helpers: error hints and the read-only check. */
public class CommonRefactoringUtil {
  /** Shows why the refactoring cannot go on: as an editor hint, or printed when there is no editor. */
  public static void showErrorHint(Project project, Editor editor, String message, String title, String helpId) {
    // Prints where the platform, lacking an editor, shows an error dialog.
    if (editor != null) HintManager.getInstance().showErrorHint(editor, message);
    else System.out.println("[error] " + title + ": " + message);
  }

  /** True when every element's file can be written. */
  public static boolean checkReadOnlyStatus(Project project, PsiElement... elements) {
    for (PsiElement element : elements) {
      if (!FileModificationService.getInstance().prepareFileForWrite(element)) return false;
    }
    return true;
  }

  public static boolean checkReadOnlyStatus(Project project, PsiFile file) {
    return FileModificationService.getInstance().prepareFileForWrite(file);
  }
}
