package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Callback for walks over a symbol's children and those of its ancestors; process returns false
 * to stop the walk.
 */
public interface SymbolProcessor {
  /**
   * Called once for each symbol the walk reaches; the result is the only way to end the walk
   * early.
   */
  boolean process(Symbol symbol);

  /**
   * The only name wanted, or null for every symbol; a name lets the walk use the lookup cache.
   */
  @Nullable
  default String getName() {
    return null;
  }

  /**
   * The place that resolve context (scopes, required files) is taken from.
   */
  @Nullable
  default PsiElement getInvocationPoint() {
    return null;
  }

  /**
   * True to walk the children even when the lookup cache knows the answer for the name.
   */
  default boolean ignoreLookupCache() {
    return false;
  }

  /**
   * Whether the walk may cache the wanted name as absent; only caching processors know.
   */
  default boolean isSymbolNotFound() {
    // The default false means a walk with a plain processor never records a name as absent.
    return false;
  }
}
