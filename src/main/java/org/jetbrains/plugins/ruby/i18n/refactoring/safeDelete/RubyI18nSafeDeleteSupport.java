/*
 * Hook for format-specific tidy-up before a translation element is safe-deleted; NULL_SUPPORT is a
 * shared implementation that does nothing.
 */
package org.jetbrains.plugins.ruby.i18n.refactoring.safeDelete;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface RubyI18nSafeDeleteSupport {
  void prepareForDeletion(@NotNull PsiElement element);

  RubyI18nSafeDeleteSupport NULL_SUPPORT = new RubyI18nSafeDeleteSupport() {
    @Override
    public void prepareForDeletion(@NotNull PsiElement element) {}
  };
}
