// Stand-in for the CSS plug-in: com.intellij.psi.css.CssString.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

/** A string in a stylesheet, such as the target of an @import. */
public interface CssString extends PsiElement {
  /** The string without its quotes. */
  String getValue();
}
