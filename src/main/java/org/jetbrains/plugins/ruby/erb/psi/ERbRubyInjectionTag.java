/*
 * A PSI element for an ERb Ruby injection tag that exposes its non-null tag text.
 */
package org.jetbrains.plugins.ruby.erb.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface ERbRubyInjectionTag extends PsiElement {
  @NotNull String getTagText();
}
