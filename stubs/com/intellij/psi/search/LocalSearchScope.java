// Stand-in for the host platform's com.intellij.psi.search.LocalSearchScope.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A search within some elements. */
public class LocalSearchScope extends SearchScope {
  public static final LocalSearchScope EMPTY = new LocalSearchScope(PsiElement.EMPTY_ARRAY);

  private final PsiElement[] myScope;
  private final String myDisplayName;

  public LocalSearchScope(PsiElement scope) {
    this(new PsiElement[]{scope});
  }

  public LocalSearchScope(PsiElement scope, String displayName) {
    this(new PsiElement[]{scope}, displayName);
  }

  public LocalSearchScope(PsiElement[] scope) {
    this(scope, null);
  }

  public LocalSearchScope(PsiElement[] scope, String displayName) {
    myScope = scope;
    myDisplayName = displayName;
  }

  /**
   * Always false in this stub, which has no way to set the flag; in the platform's
   * LocalSearchScope, a constructor argument chooses whether injected PSI is ignored.
   */
  public boolean isIgnoreInjectedPsi() {
    return false;
  }

  public PsiElement[] getScope() {
    return myScope;
  }

  @Override
  public String getDisplayName() {
    return myDisplayName != null ? myDisplayName : "Local";
  }

  public boolean isInScope(VirtualFile file) {
    return contains(file);
  }

  @Override
  public boolean contains(VirtualFile file) {
    for (PsiElement element : myScope) {
      PsiFile psiFile = element.getContainingFile();
      if (psiFile != null && file.equals(psiFile.getViewProvider().getVirtualFile())) return true;
    }
    return false;
  }

  /** True when the element lies within one of the scope's elements. */
  public boolean containsRange(PsiFile file, com.intellij.openapi.util.TextRange range) {
    for (PsiElement element : myScope) {
      if (element.getContainingFile() == file && element.getTextRange().contains(range)) return true;
    }
    return false;
  }

  @Override
  public SearchScope intersectWith(SearchScope scope) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement element : myScope) {
      if (scope instanceof LocalSearchScope local) {
        for (PsiElement other : local.myScope) {
          if (isAncestor(other, element)) result.add(element);
          else if (isAncestor(element, other)) result.add(other);
        }
      }
      else {
        PsiFile file = element.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getViewProvider().getVirtualFile();
        if (virtualFile == null || scope.contains(virtualFile)) result.add(element);
      }
    }
    return new LocalSearchScope(result.toArray(PsiElement.EMPTY_ARRAY), myDisplayName);
  }

  @Override
  public SearchScope union(SearchScope scope) {
    if (scope instanceof LocalSearchScope local) {
      List<PsiElement> all = new ArrayList<>(Arrays.asList(myScope));
      all.addAll(Arrays.asList(local.myScope));
      return new LocalSearchScope(all.toArray(PsiElement.EMPTY_ARRAY));
    }
    return scope.union(this);
  }

  private static boolean isAncestor(PsiElement ancestor, PsiElement element) {
    for (PsiElement e = element; e != null; e = e.getParent()) {
      if (e == ancestor) return true;
      if (e instanceof PsiFile) break;
    }
    return false;
  }
}
