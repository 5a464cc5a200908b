// Stand-in for the host platform's com.intellij.refactoring.rename.RenameUtil.
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Finds the usages of an element and renames it with them. */
public class RenameUtil {
  /** The references to the element found in the project, as usages. */
  public static UsageInfo[] findUsages(PsiElement element, String newName, boolean searchInStringsAndComments,
                                       boolean searchForTextOccurrences, Map<? extends PsiElement, String> allRenames) {
    List<UsageInfo> result = new ArrayList<>();
    // Both search flags are ignored; the platform also searches strings, comments and text when
    // they are set.
    for (PsiReference reference : ReferencesSearch.search(element).findAll()) {
      // The element's own name is renamed by the element, not as a usage of it.
      if (reference.getElement() != element) result.add(new UsageInfo(reference));
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  /** Renames the usages through their references, then the element through its processor. */
  public static void doRename(PsiElement element, String newName, UsageInfo[] usages, Project project,
                              RefactoringElementListener listener) {
    RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(element);
    processor.renameElement(element, newName, usages, listener);
  }

  /** Points one usage's reference at the new name. */
  public static void rename(UsageInfo info, String newName) {
    PsiReference reference = info.getReference();
    if (reference != null) reference.handleElementRename(newName);
  }

  public static void showErrorMessage(RuntimeException e, PsiElement element, Project project) {
    System.err.println("Cannot rename " + element + ": " + e.getMessage());
  }
}
