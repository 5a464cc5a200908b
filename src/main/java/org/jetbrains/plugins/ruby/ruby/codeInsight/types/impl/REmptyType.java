/*
 * Models the type about which nothing is known as a single shared instance. isTyped is false,
 * member lookups find nothing, and adding a member starts a new duck type.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * The type about which nothing is known: untyped, with no members. Adding a member to it gives a
 * duck type with that member.
 */
public final class REmptyType extends RTypeBase {
  public static final REmptyType INSTANCE = new REmptyType();

  /**
   * The private constructor makes INSTANCE the only object of this class.
   */
  private REmptyType() {
  }

  @Override
  public boolean isTyped() {
    return false;
  }

  @Override
  @NotNull
  public Collection<Symbol> getMembers(@NotNull Predicate<Symbol> filter, @Nullable PsiElement invocationPoint) {
    // Always empty, whatever the filter or invocation point.
    return Collections.emptyList();
  }

  @Override
  @Nullable
  public Symbol getMemberForName(@NotNull String name, @NotNull Predicate<Symbol> filter, @Nullable PsiElement invocationPoint) {
    return null;
  }

  @Override
  public RType addMember(@NotNull Symbol member) {
    // INSTANCE stays unchanged; the member goes into a fresh RDuckTypeImpl, and that call's result
    // is returned.
    return new RDuckTypeImpl().addMember(member);
  }

  @Override
  public String toString() {
    return "<empty>";
  }
}
