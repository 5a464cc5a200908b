/*
 * Predicate over a non-null Symbol; true means the symbol is accepted.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.NotNull;

public interface SymbolFilter {
  boolean accept(@NotNull Symbol symbol);
}
