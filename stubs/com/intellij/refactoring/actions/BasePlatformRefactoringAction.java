// Stand-in for the host platform's com.intellij.refactoring.actions.BasePlatformRefactoringAction.
package com.intellij.refactoring.actions;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

/** A refactoring action: finds the element at the editor's caret and runs the refactoring's handler on it. */
public abstract class BasePlatformRefactoringAction extends AnAction {
  protected abstract RefactoringActionHandler getRefactoringHandler(RefactoringSupportProvider provider);

  protected boolean isAvailableInEditorOnly() {
    return false;
  }

  protected boolean isAvailableOnElementInEditorAndFile(PsiElement element, Editor editor, PsiFile file, DataContext context) {
    return true;
  }

  protected boolean isEnabledOnElements(PsiElement[] elements) {
    return false;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    DataContext context = e.getDataContext();
    Project project = e.getProject();
    Editor editor = context.getData(CommonDataKeys.EDITOR);
    PsiFile file = context.getData(CommonDataKeys.PSI_FILE);
    // The stub always passes a null provider here, whereas the platform's action passes the
    // refactoring support provider it finds for the language of the element at hand.
    RefactoringActionHandler handler = getRefactoringHandler(null);
    if (handler == null) return;
    if (editor != null && file != null) {
      PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      if (element != null && isAvailableOnElementInEditorAndFile(element, editor, file, context)) {
        handler.invoke(project, editor, file, context);
      }
    }
    else if (!isAvailableInEditorOnly()) {
      PsiElement[] elements = context.getData(LangDataKeys.PSI_ELEMENT_ARRAY);
      if (elements != null && isEnabledOnElements(elements)) handler.invoke(project, elements, context);
    }
  }
}
