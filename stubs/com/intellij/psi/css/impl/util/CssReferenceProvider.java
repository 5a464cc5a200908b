// Stand-in for the CSS plug-in: com.intellij.psi.css.impl.util.CssReferenceProvider.
package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssImport;

/** Where stylesheet references stand. */
public final class CssReferenceProvider {
  private CssReferenceProvider() {
  }

  /** Whether the element is (inside) the target of an @import rule. */
  public static boolean isInImport(PsiElement element) {
    for (PsiElement e = element; e != null; e = e.getParent()) {
      if (e instanceof CssImport) return true;
    }
    return false;
  }
}
