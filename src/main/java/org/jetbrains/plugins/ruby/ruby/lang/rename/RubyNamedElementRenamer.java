package org.jetbrains.plugins.ruby.ruby.lang.rename;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RNamedReference;

/**
 * Extension that renames the element of a Ruby reference in its own way (a Rails route helper,
 * ...); the reference renames the element itself when no extension does.
 */
public interface RubyNamedElementRenamer {
  /**
   * This id must match the one under which the extensions are registered, or none of them will be
   * found.
   */
  ExtensionPointName<RubyNamedElementRenamer> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.namedElementRenamer");

  /**
   * The renamed element, or null when this extension does not rename it.
   */
  @Nullable
  PsiElement rename(RNamedReference reference, PsiNamedElement element, @NotNull String newElementName);
}
