/*
 * Supplies symbols for Ruby elements, turning a class that includes Mongoid into a
 * MongoDocumentSymbol and leaving other contexts to the base provider. getSymbolScope finds the
 * element's enclosing container and asks the base class's cached lookup for the symbol of that
 * container.
 */
package org.jetbrains.plugins.ruby.mongoid;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class MongoidSymbolProvider extends RubySymbolProviderBase {

  @Override
  protected Symbol getSpecificSymbol(PsiElement element, RElementWithFQN context) {
    if (context instanceof RClass) {
      // Only class contexts are checked for Mongoid, so modules and other containers always get
      // the default symbol.
      if (MongoidUtil.isMongoidIncluded((RClass) context)) {
        return new MongoDocumentSymbol((RClass) context);
      }
    }
    return super.getSpecificSymbol(element, context);
  }

  @Override
  public Symbol getSymbolScope(@NotNull PsiElement element) {
    RElementWithFQN context = SymbolUtil.getContextContainer(element);
    return getCachedSpecificSymbol(element, context);
  }

}
