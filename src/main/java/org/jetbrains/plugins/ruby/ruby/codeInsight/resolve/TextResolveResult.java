/*
 * Marks a result found by name lookup rather than symbol resolution; isReferenceTo checks for this
 * class to flag text occurrences.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve;

import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class TextResolveResult extends SymbolPsiResolveResult {

  public TextResolveResult(PsiElement candidate, String name, boolean isValidResult) {
    super(candidate, createSymbol(candidate, name), isValidResult);
  }

  /**
   * A container reuses its registered symbol when SymbolUtil finds one; otherwise a new
   * PsiElementSymbol typed TEXT_RESOLVE is named after the looked-up name, which can differ from
   * the element's own name.
   */
  private static Symbol createSymbol(PsiElement candidate, String name) {
    if (candidate instanceof RContainer) {
      Symbol symbol = SymbolUtil.getSymbolByContainer((RContainer)candidate);
      if (symbol != null) return symbol;
    }
    return new PsiElementSymbol<>(candidate, name, Type.TEXT_RESOLVE);
  }

  public String toString() {
    return "Text" + super.toString();
  }
}
