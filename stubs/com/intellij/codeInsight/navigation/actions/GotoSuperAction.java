// Stand-in for the host platform's com.intellij.codeInsight.navigation.actions.GotoSuperAction.
package com.intellij.codeInsight.navigation.actions;

import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** Go to Super: the handler registered for the file's language ("codeInsight.gotoSuper") goes from the caret to the super element. */
public class GotoSuperAction extends AnAction {
  private static final LanguageExtension<LanguageCodeInsightActionHandler> HANDLERS = new LanguageExtension<>("com.intellij.codeInsight.gotoSuper");

  @Override
  public void update(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    LanguageCodeInsightActionHandler handler = file == null ? null : HANDLERS.forLanguage(file.getLanguage());
    e.getPresentation().setEnabled(editor != null && handler != null && handler.isValidFor(editor, file));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    // The handler runs directly; the platform's code-insight actions run it inside a command and,
    // when the handler asks for it, inside a write action.
    HANDLERS.forLanguage(file.getLanguage()).invoke(file.getProject(), e.getData(CommonDataKeys.EDITOR), file);
  }
}
