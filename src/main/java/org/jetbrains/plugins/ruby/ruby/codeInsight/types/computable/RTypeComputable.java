package org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * Lazy type source. Unlike the symbol-based computables it must never return null, although the
 * context element it receives may be null.
 */
@Deprecated
@FunctionalInterface
public interface RTypeComputable {
  /**
   * Computes a type on demand.
   *
   * @param project the current {@link Project}
   * @param contextElement the {@link PsiElement} to compute the type for, may be null
   * @return the computed {@link RType}
   */
  @NotNull
  RType getType(@NotNull Project project, @Nullable PsiElement contextElement);
}
