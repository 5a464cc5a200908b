// Stand-in for the host platform's com.intellij.find.actions.FindUsagesAction.
package com.intellij.find.actions;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.lang.findUsages.DescriptiveNameUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import standin.Shown;

import java.util.ArrayList;
import java.util.List;

/**
 * Find Usages of the element at the caret (the target of the reference there, or the element named there), through the
 * find usages handler that a registered factory gives for it. The stand-in host has no usage view: it prints the usages.
 */
public class FindUsagesAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiElement element = TargetElementUtil.getInstance().findTargetElement(editor, TargetElementUtil.getInstance().getAllAccepted());
    if (element == null) {
      System.out.println("[usages] no element at the caret to find the usages of");
      return;
    }
    FindUsagesHandler handler = FindUsagesHandlerFactory.findHandler(element, FindUsagesHandlerFactory.OperationMode.DEFAULT);
    if (handler == null) handler = new FindUsagesHandler(element) { };
    FindUsagesOptions options = handler.getFindUsagesOptions(e.getDataContext());
    List<UsageInfo> usages = new ArrayList<>();
    // Only references are collected; isSearchForTextOccurrences is not acted on, whereas the
    // platform also searches text occurrences when that option is set.
    for (PsiElement primary : handler.getPrimaryElements()) {
      handler.processElementUsages(primary, usages::add, options);
    }
    options.fastTrack.runRequests(element.getProject(), reference -> usages.add(new UsageInfo(reference)));
    System.out.println("[usages] of " + DescriptiveNameUtil.getDescriptiveName(element) + ": " + usages.size());
    for (UsageInfo usage : usages) {
      int offset = usage.getElement().getTextRange().getStartOffset() + usage.getStartOffsetInElement();
      Document document = PsiDocumentManager.getInstance(element.getProject()).getDocument(usage.getFile());
      int line = document.getLineNumber(offset);
      String text = document.getText().substring(document.getLineStartOffset(line), document.getLineEndOffset(line)).trim();
      System.out.println("  " + Shown.place(usage.getElement(), offset) + "  " + text);
    }
  }
}
