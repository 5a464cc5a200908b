package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

public interface RType {

  /**
   * Limit on how deep nested type trees may grow; compare with getHeight.
   */
  int TYPE_TREE_HEIGHT_LIMIT = 3;

  @Nullable
  String getName();

  /**
   * Name for end user presentation
   */
  @Nullable
  String getPresentableName();

  boolean isTyped();

  /**
   * @param place - place to get Symbol's resolve context from, may be null
   */
  Collection<Symbol> getMembers(@NotNull Predicate<Symbol> accessFilter, @Nullable PsiElement place);

  /**
   * @param place - place to get Symbol's resolve context from, may be null
   */
  Collection<Symbol> getMembersForPrefix(@NotNull String prefix, @NotNull Predicate<Symbol> accessFilter, @Nullable PsiElement place);

  /**
   * @param place - place to get Symbol's resolve context from, may be null
   */
  @Nullable
  Symbol getMemberForName(@NotNull String name, @NotNull Predicate<Symbol> accessFilter, @Nullable PsiElement place);

  RubyCompletionGrouping getGroupForMember(Symbol symbol);

  /**
   * Returns a type that includes the symbol; callers should use the returned value.
   */
  RType addMember(Symbol symbol);

  int getHeight();

}
