// Stand-in for the host platform's com.intellij.codeInsight.highlighting.HighlightErrorFilter.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiErrorElement;

/** Hides parse errors that a language does not want shown. */
public abstract class HighlightErrorFilter {
  public static final ExtensionPointName<HighlightErrorFilter> EP_NAME = ExtensionPointName.create("com.intellij.highlightErrorFilter");

  public abstract boolean shouldHighlightErrorElement(PsiErrorElement element);
}
