// Stand-in for the host platform's com.intellij.find.findUsages.CommonFindUsagesDialog.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** The find usages dialog for an element, with its handler. */
public class CommonFindUsagesDialog extends AbstractFindUsagesDialog {
  protected final PsiElement myPsiElement;
  private final FindUsagesHandler myUsagesHandler;

  public CommonFindUsagesDialog(PsiElement element, Project project, FindUsagesOptions findUsagesOptions, boolean toShowInNewTab,
                                boolean mustOpenInNewTab, boolean isSingleFile, FindUsagesHandler handler) {
    super(project, findUsagesOptions, toShowInNewTab, mustOpenInNewTab, isSingleFile);
    myPsiElement = element;
    myUsagesHandler = handler;
  }
}
