// Stand-in for the host platform's com.intellij.refactoring.RefactoringActionHandlerFactory.
package com.intellij.refactoring;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.move.MoveHandler;

/** Creates the platform's own refactoring handlers. */
public class RefactoringActionHandlerFactory {
  public static RefactoringActionHandlerFactory getInstance() {
    return ApplicationManager.getApplication().getService(RefactoringActionHandlerFactory.class);
  }

  /** The move refactoring: moves files into the directory given as the target element. */
  public RefactoringActionHandler createMoveHandler() {
    return new RefactoringActionHandler() {
      @Override
      public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
        if (file != null) MoveHandler.doMove(project, new PsiElement[]{file}, null, dataContext, null);
      }

      @Override
      public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
        MoveHandler.doMove(project, elements, null, dataContext, null);
      }
    };
  }
}
