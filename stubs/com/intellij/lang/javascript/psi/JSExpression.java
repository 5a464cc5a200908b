// Stand-in for the JavaScript plug-in's com.intellij.lang.javascript.psi.JSExpression.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.NavigatablePsiElement;

/** A JavaScript expression. */
public interface JSExpression extends NavigatablePsiElement {
  JSExpression[] EMPTY_ARRAY = new JSExpression[0];
}
