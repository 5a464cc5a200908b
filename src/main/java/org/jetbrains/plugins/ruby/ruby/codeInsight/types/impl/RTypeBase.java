/*
 * Supplies defaults for RType implementations: typed, height 1, no names, general completion
 * grouping, and member addition by union with a duck type.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;

public abstract class RTypeBase implements RType {

  @Override
  public boolean isTyped() {
    return true;
  }

  @Override
  public Collection<Symbol> getMembersForPrefix(@NotNull String prefix, @NotNull Predicate<Symbol> filter, @Nullable PsiElement invocationPoint) {
    // The prefix is ignored, so every member passing the filter is returned and any narrowing by
    // prefix is left to subclasses or callers.
    return getMembers(filter, invocationPoint);
  }

  @Override
  public RType addMember(@NotNull Symbol member) {
    // Returns a new union with a one-member duck type instead of modifying this type.
    return RTypeUtil.union(this, new RDuckTypeImpl().addMember(member));
  }

  @Nullable
  @Override
  public String getName() {
    // Null means no name by default; subclasses such as the symbol and proc types override this.
    return null;
  }

  @Nullable
  @Override
  public String getPresentableName() {
    return null;
  }

  @Override
  public RubyCompletionGrouping getGroupForMember(Symbol member) {
    return RubyCompletionGrouping.GENERAL;
  }

  @Override
  public int getHeight() {
    return 1;
  }
}
