// Stand-in for the host platform's com.intellij.refactoring.actions.BasePlatformRefactoringAction.
package com.intellij.refactoring.actions;

import com.intellij.codeInsight.HostCalls;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

/** A refactoring action: finds the element at the editor's caret and runs the refactoring's handler on it. */
public abstract class BasePlatformRefactoringAction {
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

  public void actionPerformed(AnActionEvent e) {
    DataContext context = (DataContext)HostCalls.call(e, "getDataContext");
    Project project = (Project)HostCalls.call(e, "getProject");
    Editor editor = (Editor)data(context, "EDITOR");
    PsiFile file = (PsiFile)data(context, "PSI_FILE");
    RefactoringActionHandler handler = getRefactoringHandler(null);
    if (handler == null) return;
    if (editor != null && file != null) {
      Object element = HostCalls.call(file, "findElementAt", HostCalls.caretOffset(editor));
      if (element instanceof PsiElement && isAvailableOnElementInEditorAndFile((PsiElement)element, editor, file, context)) {
        handler.invoke(project, editor, file, context);
      }
    }
    else if (!isAvailableInEditorOnly()) {
      Object elements = data(context, "PSI_ELEMENT_ARRAY");
      if (elements instanceof PsiElement[] && isEnabledOnElements((PsiElement[])elements)) {
        handler.invoke(project, (PsiElement[])elements, context);
      }
    }
  }

  /** The context's value for one of the common data keys, by the key's field name. */
  private static Object data(DataContext context, String keyName) {
    try {
      Object key = Class.forName("com.intellij.openapi.actionSystem.CommonDataKeys").getField(keyName).get(null);
      return HostCalls.call(context, "getData", key);
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }
}
