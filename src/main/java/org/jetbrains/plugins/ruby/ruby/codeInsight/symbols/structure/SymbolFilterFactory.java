/*
 * Supplies an accept-all filter and two combinators that join filters with short-circuit OR or
 * AND, so small filters can be nested into larger predicates.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.NotNull;

public class SymbolFilterFactory {
  public static final SymbolFilter EMPTY_FILTER = new SymbolFilter() {
    public boolean accept(@NotNull Symbol symbol) {
      return true;
    }
  };

  private SymbolFilterFactory() {
  }

  @NotNull
  public static SymbolFilter createOrFilter(@NotNull final SymbolFilter filter1,
                                            @NotNull final SymbolFilter filter2) {
    // filter2 runs only when filter1 rejects the symbol.
    return symbol -> filter1.accept(symbol) || filter2.accept(symbol);
  }

  @NotNull
  public static SymbolFilter createAndFilter(@NotNull final SymbolFilter filter1,
                                             @NotNull final SymbolFilter filter2) {
    // filter2 runs only when filter1 accepts, so a rejecting filter1 skips it.
    return symbol -> filter1.accept(symbol) && filter2.accept(symbol);
  }
}
