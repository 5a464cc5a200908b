/*
 * Contract for sources of lazy key scopes; call getValues only when isAvailable is true for that
 * element.
 */
package org.jetbrains.plugins.ruby.i18n.references;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

interface RailsI18nLazyScopeProvider {
  @NotNull
  List<String> getValues(@NotNull PsiElement context);

  boolean isAvailable(@NotNull PsiElement context);
}
