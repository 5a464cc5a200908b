// Stand-in for the CSS plug-in: com.intellij.psi.css.CssImport.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

/** An @import rule; its target is a string or url(). */
public interface CssImport extends PsiElement {
}
