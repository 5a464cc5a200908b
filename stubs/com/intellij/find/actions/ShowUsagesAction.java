// Stand-in for the host platform's com.intellij.find.actions.ShowUsagesAction.
package com.intellij.find.actions;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.List;

/** Shows the usages of an element in a popup; the stand-in host prints them. */
public class ShowUsagesAction {
  private static final int USAGES_PAGE_SIZE = 100;

  public static int getUsagesPageSize() {
    return USAGES_PAGE_SIZE;
  }

  /** Finds up to maxUsages usages through the element's handler and prints where they are. */
  public void startFindUsages(PsiElement element, RelativePoint popupPosition, Editor editor, int maxUsages) {
    // popupPosition and editor go unused here, whereas the platform places its popup by them.
    FindUsagesHandler handler = FindUsagesHandlerFactory.findHandler(element, FindUsagesHandlerFactory.OperationMode.DEFAULT);
    if (handler == null) return;
    FindUsagesOptions options = handler.getFindUsagesOptions(null);
    List<UsageInfo> usages = new ArrayList<>();
    handler.processElementUsages(element, new Processor<UsageInfo>() {
      public boolean process(UsageInfo usage) {
        usages.add(usage);
        return usages.size() < maxUsages;
      }
    }, options);
    options.fastTrack.runRequests(element.getProject(), reference -> {
      usages.add(new UsageInfo(reference));
      return usages.size() < maxUsages;
    });
    for (UsageInfo usage : usages) {
      System.out.println("[usage] " + usage.getFile() + " " + usage.getStartOffsetInElement());
    }
  }
}
