/*
 * Models a value that may be of either of two types, keeping both sides and answering type queries
 * from them. It is typed only when both sides are, and its names join the two sides' names with "
 * or ". Member queries ask both sides and merge symbols that share a name. Equality ignores the
 * order of the sides, and the hash is a sum to match.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RUnionType;

/**
 * A value of either of two types. Its members are those of both sides; a name both sides have
 * becomes one multi-symbol.
 */
public class RUnionTypeImpl extends RTypeBase implements RUnionType {
  @NotNull
  public final RType myType1;
  @NotNull
  public final RType myType2;

  private RUnionTypeImpl(@NotNull RType type1, @NotNull RType type2) {
    myType1 = type1;
    myType2 = type2;
  }

  /**
   * Builds the union without simplifying it; RTypeUtil.union simplifies before it comes here.
   */
  @NotNull
  public static RType createUnionType(@NotNull RType type1, @NotNull RType type2) {
    return new RUnionTypeImpl(type1, type2);
  }

  @Override
  public RType getType1() {
    return myType1;
  }

  @Override
  public RType getType2() {
    return myType2;
  }

  @Override
  public boolean isTyped() {
    // One untyped side makes the whole union untyped.
    return myType1.isTyped() && myType2.isTyped();
  }

  @Override
  public Collection<Symbol> getMembers(@NotNull Predicate<Symbol> filter, @Nullable PsiElement invocationPoint) {
    // Keyed by name in insertion order, so first-side members come first and a later member with
    // the same name replaces or joins the stored one.
    Map<String, Symbol> byName = new LinkedHashMap<>();
    for (RType type : new RType[]{myType1, myType2}) {
      for (Symbol symbol : type.getMembers(filter, invocationPoint)) {
        String name = symbol.getName();
        Symbol old = byName.get(name);
        // A new name or an equal symbol stores the newest symbol, and an unequal one joins the
        // stored symbol: to_s found as A, then B, becomes MultiSymbol.of(A, B). Same-named symbols
        // from a single side merge the same way.
        byName.put(name, old == null || old.equals(symbol) ? symbol : MultiSymbol.of(old, symbol));
      }
    }
    return byName.values();
  }

  @Override
  @Nullable
  public Symbol getMemberForName(@NotNull String name, @NotNull Predicate<Symbol> filter, @Nullable PsiElement invocationPoint) {
    Symbol symbol1 = myType1.getMemberForName(name, filter, invocationPoint);
    Symbol symbol2 = myType2.getMemberForName(name, filter, invocationPoint);
    // When only one side has the name, that side's symbol is returned unchanged, and null comes
    // back when neither side has it.
    if (symbol1 == null) return symbol2;
    if (symbol2 == null || symbol1.equals(symbol2)) return symbol1;
    return MultiSymbol.of(symbol1, symbol2);
  }

  @Override
  public int getHeight() {
    return Math.max(myType1.getHeight(), myType2.getHeight()) + 1;
  }

  @Override
  public String getName() {
    return myType1.getName() + " or " + myType2.getName();
  }

  @Override
  public String getPresentableName() {
    return myType1.getPresentableName() + " or " + myType2.getPresentableName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RUnionTypeImpl)) return false;
    RUnionTypeImpl that = (RUnionTypeImpl)o;
    // Either pairing counts, so (A | B) equals (B | A).
    return myType1.equals(that.myType1) && myType2.equals(that.myType2) ||
           myType1.equals(that.myType2) && myType2.equals(that.myType1);
  }

  @Override
  public int hashCode() {
    // Addition does not depend on order, so equal unions with swapped sides hash alike.
    return myType1.hashCode() + myType2.hashCode();
  }

  @Override
  public String toString() {
    return "(" + myType1 + " | " + myType2 + ")";
  }
}
