// Stand-in for the host platform's com.intellij.psi.PsiLanguageInjectionHost.
package com.intellij.psi;

/** An element whose text can hold code of another language (a string literal, say). */
public interface PsiLanguageInjectionHost extends PsiElement {
  boolean isValidHost();

  PsiLanguageInjectionHost updateText(String text);

  LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper();
}
