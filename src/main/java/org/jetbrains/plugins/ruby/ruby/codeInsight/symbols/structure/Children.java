/*
 * Declares lookups of child symbols, each scoped to a PsiElement place: by name with a single Type
 * or a TypeSet, or by type alone. Results come back as a nullable single Symbol, a non-null List,
 * or are handed one by one to a Consumer.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;

public interface Children {
  @Nullable
  Symbol getSymbolByNameAndTypes(@NonNls @NotNull String name, TypeSet type, PsiElement place);

  @Nullable
  public Symbol getSymbolByNameAndType(@NotNull String name, Type type, PsiElement place);

  @NotNull
  List<Symbol> getSymbolsByNameAndTypes(@NotNull String name, TypeSet type, PsiElement place);

  @NotNull
  List<Symbol> getSymbolsOfType(Type type, PsiElement place);

  /**
   * Consumer-based counterpart of getSymbolsOfType: nothing is returned, so matches reach the
   * caller only through down.
   */
  void processSymbolsOfType(Type type, PsiElement place, @NotNull Consumer<Symbol> down);

  @NotNull
  List<Symbol> getSymbolsOfTypes(TypeSet type, PsiElement place);

  void processSymbolsOfTypes(TypeSet type, PsiElement place, @NotNull Consumer<Symbol> down);

  boolean processChildren(SymbolPsiProcessor processor, PsiElement place);
}
