/*
 * A symbol resolve result that also carries a specific PSI element, which can be any declaration
 * of the symbol rather than its primary one; getElement returns that element.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

public class SymbolPsiResolveResult extends SymbolResolveResult {
  @Nullable
  private final PsiElement myElement;

  public SymbolPsiResolveResult(@Nullable PsiElement e, @NotNull Symbol symbol, boolean isValidResult) {
    super(symbol, isValidResult);
    myElement = e;
  }

  @Override
  @Nullable
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    // A result without an element is never valid, whatever flag was given.
    return super.isValidResult() && myElement != null;
  }

  public String toString() {
    return "SymbolPsiResolveResult[symbol=" + mySymbol + " element=" + (myElement == null ? "null" : myElement.getText()) + "]";
  }
}
