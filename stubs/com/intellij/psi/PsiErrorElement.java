// Stand-in for the host platform's com.intellij.psi.PsiErrorElement.
package com.intellij.psi;

/** A place where the parser found an error, with its message. */
public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
