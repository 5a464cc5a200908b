/*
 * Models a value that belongs to two types at once by holding both sides and answering type
 * queries from them. Member listings merge both sides through RTypeUtil.union, while single-name
 * lookups, names and presentable names favour the first side. Instances come only from
 * createIntersectionType, and equality and hashing depend on the order of the sides.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RIntersectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;

/**
 * A value that is of both types at once: its members are those of both sides, and a name is
 * looked up in the first side before the second.
 */
public class RIntersectionTypeImpl extends RTypeBase implements RIntersectionType {
  @NotNull
  public final RType myType1;
  @NotNull
  public final RType myType2;

  private RIntersectionTypeImpl(@NotNull RType type1, @NotNull RType type2) {
    myType1 = type1;
    myType2 = type2;
  }

  /**
   * Every call builds a new wrapper, even for equal or identical sides, so (A & A) stays a
   * two-sided intersection.
   */
  @NotNull
  public static RType createIntersectionType(@NotNull RType type1, @NotNull RType type2) {
    return new RIntersectionTypeImpl(type1, type2);
  }

  @Override
  @NotNull
  public RType getType1() {
    return myType1;
  }

  @Override
  @NotNull
  public RType getType2() {
    return myType2;
  }

  @Override
  public boolean isTyped() {
    // Typed as soon as either side is, while a union needs both sides typed.
    return myType1.isTyped() || myType2.isTyped();
  }

  @Override
  public Collection<Symbol> getMembers(@NotNull Predicate<Symbol> filter, @Nullable PsiElement invocationPoint) {
    return RTypeUtil.union(myType1.getMembers(filter, invocationPoint), myType2.getMembers(filter, invocationPoint));
  }

  @Override
  @Nullable
  public Symbol getMemberForName(@NotNull String name, @NotNull Predicate<Symbol> filter, @Nullable PsiElement invocationPoint) {
    Symbol symbol = myType1.getMemberForName(name, filter, invocationPoint);
    // The second side is asked only when the first has no match, so a name on both sides resolves
    // to the first side's symbol.
    return symbol != null ? symbol : myType2.getMemberForName(name, filter, invocationPoint);
  }

  @Override
  public int getHeight() {
    // One level above the deeper side: sides of height 2 and 5 give 6.
    return Math.max(myType1.getHeight(), myType2.getHeight()) + 1;
  }

  @Override
  public String getName() {
    return myType1.getName();
  }

  @Override
  public String getPresentableName() {
    return myType1.getPresentableName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RIntersectionTypeImpl)) return false;
    RIntersectionTypeImpl that = (RIntersectionTypeImpl)o;
    // Order matters, so (A & B) and (B & A) are unequal; the ordered hash below agrees with this.
    return myType1.equals(that.myType1) && myType2.equals(that.myType2);
  }

  @Override
  public int hashCode() {
    return 31 * myType1.hashCode() + myType2.hashCode();
  }

  @Override
  public String toString() {
    return "(" + myType1 + " & " + myType2 + ")";
  }
}
