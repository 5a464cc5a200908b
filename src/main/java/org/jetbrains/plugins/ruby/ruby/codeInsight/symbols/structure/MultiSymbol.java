/*
 * Combines several symbols that share a name into one composite. It takes project, name and type
 * from the first symbol, and its main element from the last. Declarations, singleton-class symbols
 * and child processing are collected from each part in array order.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;

public class MultiSymbol extends SymbolImpl {
  protected Symbol[] mySymbols;

  /**
   * Private, so callers go through of(). An empty array would throw an
   * ArrayIndexOutOfBoundsException at symbols[0].
   */
  private MultiSymbol(Symbol... symbols) {
    super(symbols[0].getProject(), symbols[0].getName(), symbols[0].getType(), null);
    mySymbols = symbols;
  }

  public Symbol[] getSymbols() {
    return mySymbols;
  }

  @Override
  public PsiElement getPsiElement() {
    // Uses the last symbol. For parts A, B, C the element comes from C, while the name comes from
    // A.
    return mySymbols[mySymbols.length - 1].getPsiElement();
  }

  @NotNull
  @Override
  public Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint) {
    // Joins each part's declarations in order. Duplicates across parts are kept.
    List<PsiElement> declarations = new ArrayList<>();
    for (Symbol symbol : mySymbols) {
      declarations.addAll(symbol.getAllDeclarations(invocationPoint));
    }
    return declarations;
  }

  @Nullable
  @Override
  public Symbol getSingletonClassSymbol() {
    // Removes the parts that have no singleton class. For example, three parts where only two have
    // one give a MultiSymbol of those two.
    Symbol[] symbols = Arrays.stream(mySymbols)
      .map(it -> it.getSingletonClassSymbol())
      .filter(Objects::nonNull)
      .toArray(Symbol[]::new);
    if (symbols.length == 0) return null;
    // Calls the constructor directly, so even a single surviving symbol gets wrapped instead of
    // being returned bare.
    return new MultiSymbol(symbols);
  }

  @Override
  public boolean processChildren(SymbolPsiProcessor processor, PsiElement invocationPoint) {
    for (Symbol symbol : mySymbols) {
      // Stops at the first part whose processor returns false, and passes that false up to the
      // caller.
      if (!symbol.processChildren(processor, invocationPoint)) return false;
    }
    return true;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    MultiSymbol that = (MultiSymbol)o;

    // Compares the parts element by element in order, so the same symbols in another order are not
    // equal.
    if (!Arrays.equals(mySymbols, that.mySymbols)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (mySymbols != null ? Arrays.hashCode(mySymbols) : 0);
    return result;
  }

  @NotNull
  public static Symbol of(@NotNull Symbol...symbols) {
    assert symbols.length != 0;
    if (symbols.length == 1) return symbols[0];
    return new MultiSymbol(symbols);
  }
}
