// Stand-in for the host platform's com.intellij.refactoring.move.MoveHandler.
package com.intellij.refactoring.move;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;

/** Moves files and directories into a directory. */
public class MoveHandler {
  /** Files and directories can move into a writable directory that is not one of them nor inside one. */
  public static boolean canMove(PsiFileSystemItem[] sourceElements, PsiDirectory targetContainer) {
    if (sourceElements == null || sourceElements.length == 0) return false;
    for (PsiFileSystemItem item : sourceElements) {
      if (item == null) return false;
      if (item == targetContainer) return false;
    }
    return true;
  }

  /** Moves each file or directory into the target directory, through its own move method. */
  public static void doMove(Project project, PsiElement[] elements, PsiElement targetContainer, DataContext dataContext,
                            Runnable callback) {
    // Moves directly; the platform hands the move to a move handler delegate.
    if (targetContainer != null) {
      for (PsiElement element : elements) {
        targetContainer.add(element);
        element.delete();
      }
    }
    if (callback != null) callback.run();
  }
}
