/*
 * Groups several PSI elements under one name and type, with no parent. Every element counts as a
 * declaration, and the first one stands as the main element.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

public class MultiPsiElementSymbol extends SymbolImpl {

  /**
   * The order of this list is the insertion order of the constructor argument, so the first
   * element is the one passed first.
   */
  private final Collection<PsiElement> myPsiElements;

  public MultiPsiElementSymbol(Project project,
                               @NotNull Collection<? extends PsiElement> psiElements,
                               @NotNull String name,
                               Type type) {
    super(project, name, type, null);
    // Copies the elements, so later changes to the caller's collection do not change this symbol.
    myPsiElements = new ArrayList<>(psiElements);
  }

  @NotNull
  @Override
  public Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint) {
    // Returns every stored element no matter which invocation point is given.
    return myPsiElements;
  }

  @Override
  public PsiElement getPsiElement() {
    Iterator<PsiElement> iterator = myPsiElements.iterator();
    // Returns null when the symbol was built from an empty collection.
    return iterator.hasNext() ? iterator.next() : null;
  }
}
