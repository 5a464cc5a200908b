package org.jetbrains.plugins.ruby.ruby.lang.rename;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;

import org.jetbrains.annotations.NotNull;

/**
 * The base of the rename processors for Ruby elements; each accepts only the elements it knows.
 */
public abstract class RubyRenameProcessor extends RenamePsiElementProcessor {
  /**
   * This is redeclared abstract with a not-null element, so each subclass decides acceptance
   * itself.
   */
  @Override
  public abstract boolean canProcessElement(@NotNull PsiElement element);
}
