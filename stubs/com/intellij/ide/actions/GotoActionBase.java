// Stand-in for the host platform's com.intellij.ide.actions.GotoActionBase.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** An action that opens a "go to by name" popup; only one such popup runs at a time. */
public abstract class GotoActionBase extends AnAction {
  /** The class of the go-to action whose popup is open. */
  protected static Class<?> myInAction;

  protected GotoActionBase() {
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    if (myInAction != null) return;
    myInAction = getClass();
    try {
      gotoActionPerformed(e);
    }
    catch (RuntimeException ex) {
      myInAction = null;
      throw ex;
    }
  }

  protected abstract void gotoActionPerformed(AnActionEvent e);

  @Override
  public void update(AnActionEvent event) {
    event.getPresentation().setEnabled(event.getData(CommonDataKeys.PROJECT) != null && hasContributors(event.getDataContext()));
  }

  protected boolean hasContributors(DataContext dataContext) {
    return true;
  }

  /** The element the popup starts from: the one at the caret, or the file. */
  public static PsiElement getPsiContext(AnActionEvent e) {
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    if (element != null) return element;
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    return file;
  }
}
