// Stand-in for the JavaScript plug-in's com.intellij.lang.javascript.psi.JSExpression.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/** A JavaScript expression. */
public interface JSExpression extends PsiElement {
  JSExpression[] EMPTY_ARRAY = new JSExpression[0];
}
