/*
 * Base for types that wrap another RType and forward member lookup, completion grouping, typedness
 * and height to it. addMember replaces the wrapped type with whatever the wrapped addMember
 * returns and then returns the wrapper itself, so callers keep holding the wrapper. Two wrappers
 * are equal only if they are of the same concrete class and wrap equal types.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

public abstract class RDelegatedType implements RType {
  /**
   * Wrapped type
   */
  @NotNull
  protected RType myOriginalType;

  public RDelegatedType(@NotNull final RType originalType) {
    myOriginalType = originalType;
  }

  @NotNull
  public RType getOriginalType() {
    return myOriginalType;
  }

  @Override
  public boolean isTyped() {
    return myOriginalType.isTyped();
  }

  @Override
  public @NotNull Collection<Symbol> getMembers(@NotNull Predicate<Symbol> filter, PsiElement invocationPoint) {
    return myOriginalType.getMembers(filter, invocationPoint);
  }

  @Override
  public @Nullable Symbol getMemberForName(@NotNull final String name, @NotNull Predicate<Symbol> filter, PsiElement invocationPoint) {
    return myOriginalType.getMemberForName(name, filter, invocationPoint);
  }

  @Override
  public Collection<Symbol> getMembersForPrefix(@NotNull String prefix,
                                                @NotNull Predicate<Symbol> filter,
                                                @Nullable PsiElement invocationPoint) {
    return myOriginalType.getMembersForPrefix(prefix, filter, invocationPoint);
  }

  @Override
  public RubyCompletionGrouping getGroupForMember(final Symbol member) {
    return myOriginalType.getGroupForMember(member);
  }

  @Override
  public RType addMember(Symbol s) {
    // The wrapped type's addMember may return a different instance, so its result is stored to
    // keep the wrapper pointing at the updated type.
    myOriginalType = myOriginalType.addMember(s);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass means two different subclasses wrapping the same type are not equal.
    if (o == null || getClass() != o.getClass()) return false;

    final RDelegatedType that = (RDelegatedType)o;

    return Objects.equals(myOriginalType, that.myOriginalType);
  }

  @Override
  public int hashCode() {
    // Hashes only the wrapped type, matching the fields that equals compares.
    return Objects.hash(myOriginalType);
  }

  @Override
  public int getHeight() {
    return myOriginalType.getHeight();
  }
}
