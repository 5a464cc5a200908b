// Stand-in for the host platform's com.intellij.codeInsight.documentation.actions.ShowQuickDocInfoAction.
package com.intellij.codeInsight.documentation.actions;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import standin.Shown;

/**
 * Quick Documentation of the element at the caret (the target of the reference there, or the element named there): the
 * first documentation that the providers registered for its language give. The stand-in host has no popup to render it
 * in: it prints the documentation as plain text.
 */
public class ShowQuickDocInfoAction extends AnAction {
  private static final LanguageExtension<DocumentationProvider> PROVIDERS = new LanguageExtension<>("com.intellij.lang.documentationProvider");

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null && e.getData(CommonDataKeys.PSI_FILE) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    PsiElement original = file.findElementAt(editor.getCaretModel().getOffset());
    PsiElement element = TargetElementUtil.getInstance().findTargetElement(editor, TargetElementUtil.getInstance().getAllAccepted());
    if (element == null) {
      System.out.println("[documentation] no element at the caret");
      return;
    }
    for (DocumentationProvider provider : PROVIDERS.allForLanguage(element.getLanguage())) {
      String documentation = provider.generateDoc(element, original);
      if (documentation != null) {
        System.out.println("[documentation]\n" + Shown.text(documentation));
        return;
      }
    }
    System.out.println("[documentation] none for " + element);
  }
}
