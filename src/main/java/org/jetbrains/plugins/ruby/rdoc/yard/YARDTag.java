/*
 * Exposes the PSI element of a YARD tag, which may be null.
 */
package org.jetbrains.plugins.ruby.rdoc.yard;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface YARDTag {
  @Nullable
  PsiElement getPsiElement();
}
