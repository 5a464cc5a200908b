/*
 * Poly-variant PSI reference that can also resolve to a single symbol-level result.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.psi.PsiPolyVariantReference;

import org.jetbrains.annotations.NotNull;

public interface RPsiPolyVariantReference extends PsiPolyVariantReference {

  @NotNull
  SymbolResolveResult resolveToSymbol();

}
