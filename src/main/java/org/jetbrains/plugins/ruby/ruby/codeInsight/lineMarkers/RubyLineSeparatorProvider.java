/*
 * Decides which elements may take a separator line; getLineSeparator relies on it.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.psi.PsiElement;

public interface RubyLineSeparatorProvider {
  boolean isSeparatorAllowed(PsiElement element);
}
