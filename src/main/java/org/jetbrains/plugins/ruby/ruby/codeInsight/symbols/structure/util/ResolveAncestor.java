package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolInheritanceInfo;

/**
 * One entry of a symbol's ancestor chain, with the inheritance info it was found with.
 */
public final class ResolveAncestor {
  @NotNull
  private final Symbol mySymbol;
  @NotNull
  private final SymbolInheritanceInfo myInheritanceInfo;

  public ResolveAncestor(@NotNull Symbol symbol, @NotNull SymbolInheritanceInfo inheritanceInfo) {
    mySymbol = symbol;
    myInheritanceInfo = inheritanceInfo;
  }

  @NotNull
  public Symbol getSymbol() {
    return mySymbol;
  }

  @NotNull
  public SymbolInheritanceInfo getSymbolInheritanceInfo() {
    return myInheritanceInfo;
  }

  @Nullable
  public String getName() {
    // Null when the symbol has no name.
    return mySymbol.getName();
  }

  /**
   * Two entries are the same ancestor when their symbols are equal.
   */
  @Override
  public boolean equals(Object o) {
    // The inheritance info is ignored, so one symbol reached along two paths counts once in a set
    // of ancestors; hashCode agrees.
    return this == o || o instanceof ResolveAncestor && mySymbol.equals(((ResolveAncestor)o).mySymbol);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(mySymbol);
  }

  @Override
  public String toString() {
    return String.valueOf(mySymbol);
  }
}
