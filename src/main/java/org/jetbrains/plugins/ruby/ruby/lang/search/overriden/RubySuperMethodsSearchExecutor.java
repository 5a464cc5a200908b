/*
 * Resolves the method's symbol and name, walks its super symbols, and passes each one's PSI
 * element to the consumer. With the nearest flag set, only the first super symbol found is kept.
 * Super symbols are collected first and handed to the consumer afterwards.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search.overriden;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * Finds the super methods of the method given in the search parameters
 * @see RubySuperMethodsSearch.SearchParameters
 */
public class RubySuperMethodsSearchExecutor implements QueryExecutor<PsiElement, RubySuperMethodsSearch.SearchParameters> {

  @Override
  public boolean execute(@NotNull final RubySuperMethodsSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiElement> consumer) {
    final RMethod method = queryParameters.getDerivedMethod();
    final Symbol methodSymbol = SymbolUtil.getSymbolByContainer(method);
    // A method without a symbol has no super methods, so the search ends with no results but still
    // reports success.
    if (methodSymbol == null) return true;
    final String name = methodSymbol.getName();
    // A nameless symbol cannot be matched against super methods, so it yields nothing as well.
    if (StringUtil.isEmpty(name)) return true;

    // when only the nearest super method is wanted, keep just the first one found
    CommonProcessors.CollectProcessor<Symbol> processor = new CommonProcessors.CollectProcessor<Symbol>() {
      @Override
      protected boolean accept(Symbol symbol) {
        // Example: with the nearest flag set, the first super symbol is added because the list is
        // empty; the second and later ones are rejected because the list already holds one.
        return !queryParameters.isNearest() || getResults().isEmpty();
      }
    };
    // A false from the super-symbol walk is passed up unchanged, and nothing collected so far
    // reaches the consumer.
    if (!RubyOverrideImplementUtil.processSuperSymbols(methodSymbol, name, method, processor)) return false;
    // Symbols with no PSI element are skipped without stopping; the lambda returns false only when
    // the consumer refuses an element, which ends the loop and the search.
    return ContainerUtil.process(processor.getResults(), s -> !(s.getPsiElement() != null && !consumer.process(s.getPsiElement())));
  }
}
