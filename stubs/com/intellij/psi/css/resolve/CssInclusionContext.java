// Stand-in for the CSS plug-in: com.intellij.psi.css.resolve.CssInclusionContext.
package com.intellij.psi.css.resolve;

import com.intellij.psi.PsiFile;

/** Tells which stylesheets are in effect for a file, besides the ones it includes itself. */
public abstract class CssInclusionContext {
  public abstract PsiFile[] getContextFiles(PsiFile current);
}
