/*
 * Pairs a symbol with a validity flag for the platform's resolve machinery. The element it reports
 * is taken from the symbol, so a result without a symbol has no element.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * A resolve result that carries the symbol a reference resolved to; its element is the symbol's
 * own element. EMPTY_RESULT stands for "resolved to nothing".
 */
public class SymbolResolveResult implements ResolveResult {
  /**
   * A shared instance holding no symbol and flagged invalid, so code that keeps only valid results
   * drops it.
   */
  public static final SymbolResolveResult EMPTY_RESULT = new SymbolResolveResult(null, false);

  @Nullable
  protected final Symbol mySymbol;
  private final boolean myIsValidResult;

  public SymbolResolveResult(@Nullable Symbol symbol, boolean isValidResult) {
    mySymbol = symbol;
    myIsValidResult = isValidResult;
  }

  @NotNull
  public static SymbolResolveResult create(@Nullable Symbol symbol) {
    return create(symbol, true);
  }

  @NotNull
  public static SymbolResolveResult create(@Nullable Symbol symbol, boolean isValidResult) {
    // A null symbol always maps to the shared EMPTY_RESULT, whatever isValidResult says, so such a
    // result always reports invalid.
    return symbol == null ? EMPTY_RESULT : new SymbolResolveResult(symbol, isValidResult);
  }

  @Nullable
  public Symbol getSymbol() {
    return mySymbol;
  }

  @Override
  @Nullable
  public PsiElement getElement() {
    // Null when there is no symbol; otherwise whatever element the symbol points to.
    return mySymbol != null ? mySymbol.getPsiElement() : null;
  }

  @Override
  public boolean isValidResult() {
    return myIsValidResult;
  }

  @Override
  public String toString() {
    return "SymbolResolveResult[symbol=" + mySymbol + " valid=" + myIsValidResult + "]";
  }
}
