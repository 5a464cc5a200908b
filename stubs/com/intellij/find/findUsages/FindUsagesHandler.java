// Stand-in for the host platform's com.intellij.find.findUsages.FindUsagesHandler.
package com.intellij.find.findUsages;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

import java.util.Collection;
import java.util.Collections;

/** Finds the usages of an element: the references that the project's searches find. */
public class FindUsagesHandler {
  /** A handler that finds nothing. */
  public static final FindUsagesHandler NULL_HANDLER = new FindUsagesHandler(null) {
    @Override
    public boolean processElementUsages(PsiElement element, Processor<UsageInfo> processor, FindUsagesOptions options) {
      return true;
    }
  };

  private final PsiElement myPsiElement;

  protected FindUsagesHandler(PsiElement psiElement) {
    myPsiElement = psiElement;
  }

  public PsiElement getPsiElement() {
    return myPsiElement;
  }

  public Project getProject() {
    return myPsiElement == null ? null : myPsiElement.getProject();
  }

  public PsiElement[] getPrimaryElements() {
    return new PsiElement[]{myPsiElement};
  }

  public PsiElement[] getSecondaryElements() {
    return new PsiElement[0];
  }

  public FindUsagesOptions getFindUsagesOptions(DataContext dataContext) {
    FindUsagesOptions options = new FindUsagesOptions(getProject());
    options.isUsages = true;
    return options;
  }

  public AbstractFindUsagesDialog getFindUsagesDialog(boolean isSingleFile, boolean toShowInNewTab, boolean mustOpenInNewTab) {
    return new CommonFindUsagesDialog(myPsiElement, getProject(), getFindUsagesOptions(null), toShowInNewTab, mustOpenInNewTab,
                                      isSingleFile, this);
  }

  /** The words that a text search for the element looks for: its name. */
  protected Collection<String> getStringsToSearch(PsiElement element) {
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    return name == null ? null : Collections.singletonList(name);
  }

  protected SearchScope getEffectiveUseScope(PsiElement element, FindUsagesOptions options) {
    return options.searchScope;
  }

  /** Hands every reference to the element in the options' scope to the processor, as a usage; false when it stopped. */
  public boolean processElementUsages(PsiElement element, Processor<UsageInfo> processor, FindUsagesOptions options) {
    // Text occurrences are not searched here even with isSearchForTextOccurrences set; the
    // platform's handler searches them as well.
    if (!options.isUsages) return true;
    SearchScope scope = getEffectiveUseScope(element, options);
    Collection<PsiReference> found = scope == null
                                     ? ReferencesSearch.search(element).findAll()
                                     : ReferencesSearch.search(element, scope).findAll();
    for (PsiReference reference : found) {
      if (!processor.process(new UsageInfo(reference))) return false;
    }
    return true;
  }
}
