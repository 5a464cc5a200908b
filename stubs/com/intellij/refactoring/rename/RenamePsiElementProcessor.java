// Stand-in for the host platform's com.intellij.refactoring.rename.RenamePsiElementProcessor.
package com.intellij.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.MultiMap;

import java.util.Map;

/** A language's rules for renaming an element: which element, what else is renamed, what conflicts. */
public class RenamePsiElementProcessor {
  public static final ExtensionPointName<RenamePsiElementProcessor> EP_NAME = ExtensionPointName.create("com.intellij.renamePsiElementProcessor");

  private static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor();

  /** The first registered processor that can rename the element, else the default one. */
  public static RenamePsiElementProcessor forElement(PsiElement element) {
    for (RenamePsiElementProcessor processor : EP_NAME.getExtensionList()) {
      if (processor.canProcessElement(element)) return processor;
    }
    return DEFAULT;
  }

  public boolean canProcessElement(PsiElement element) {
    return true;
  }

  public PsiElement substituteElementToRename(PsiElement element, Editor editor) {
    return element;
  }

  public void prepareRenaming(PsiElement element, String newName, Map<PsiElement, String> allRenames) {
  }

  public void prepareRenaming(PsiElement element, String newName, Map<PsiElement, String> allRenames, SearchScope scope) {
    prepareRenaming(element, newName, allRenames);
  }

  public void findExistingNameConflicts(PsiElement element, String newName, MultiMap<PsiElement, String> conflicts) {
  }

  /**
   * This stub wraps only the reference in a plain UsageInfo, while the platform's default builds a
   * MoveRenameUsageInfo that also keeps the referenced element and the reference's range.
   */
  public UsageInfo createUsageInfo(PsiElement element, PsiReference ref, PsiElement referenceElement) {
    return new UsageInfo(ref);
  }

  /** Renames the usages through their references, then the element by its setName. */
  public void renameElement(PsiElement element, String newName, UsageInfo[] usages, RefactoringElementListener listener) {
    for (UsageInfo usage : usages) RenameUtil.rename(usage, newName);
    PsiElement renamed = element instanceof PsiNamedElement ? ((PsiNamedElement)element).setName(newName) : element;
    if (listener != null) listener.elementRenamed(renamed == null ? element : renamed);
  }

  public Runnable getPostRenameCallback(PsiElement element, String newName, RefactoringElementListener elementListener) {
    return null;
  }
}
