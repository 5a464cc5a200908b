// Stand-in for the host platform's com.intellij.psi.search.PsiSearchScopeUtil.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Whether an element lies in a scope. */
public final class PsiSearchScopeUtil {
  private PsiSearchScopeUtil() {
  }

  public static boolean isInScope(SearchScope scope, PsiElement element) {
    if (scope instanceof LocalSearchScope local) {
      for (PsiElement e : local.getScope()) {
        for (PsiElement p = element; p != null; p = p instanceof PsiFile ? null : p.getParent()) {
          if (p == e) return true;
        }
      }
      return false;
    }
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getViewProvider().getVirtualFile();
    return virtualFile == null || scope.contains(virtualFile);
  }
}
