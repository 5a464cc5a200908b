/*
 * Abstract provider whose methods all give a neutral answer: null symbols, contexts, type sets and
 * super-method results; an empty non-qualified type set; false for acceptsSymbol; and true for
 * processDynamicSymbols. Subclasses override only what they support. For per-element scope
 * symbols, a subclass overrides getSpecificSymbol and calls getCachedSpecificSymbol. That call
 * goes through the project's ScopesCache, so the computation runs once per provider class and
 * context until an out-of-code-block change or a cache clear.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Base implementation of {@link RubySymbolProvider} with no-op defaults
 */
public abstract class RubySymbolProviderBase implements RubySymbolProvider {

  @Override
  public Symbol findSymbol(@NotNull Symbol anchor,
                           @NotNull FQN fqn,
                           @NotNull TypeSet types,
                           @Nullable PsiElement invocationPoint) {
    return null;
  }

  @Override
  public Symbol getSymbolScope(@NotNull PsiElement element) {
    return null;
  }

  @Override
  public boolean processDynamicSymbols(@NotNull Symbol symbol,
                                       @Nullable RPsiElement anchor,
                                       @NotNull FQN fqn,
                                       @NotNull SymbolPsiProcessor processor,
                                       @Nullable PsiElement invocationPoint) {
    // True signals that nothing stopped the processor, the same result DefaultSymbolProvider gives
    // when no declaration stops it.
    return true;
  }

  @Override
  public Context getAccessContext(@NotNull PsiElement element) {
    return null;
  }

  @Override
  public boolean acceptsSymbol(@NotNull Symbol anchor, @NotNull Context requiredContext) {
    // By default no symbol is accepted, whatever the required context.
    return false;
  }

  @Override
  public @NotNull TypeSet getNonQualifiedTypes() {
    // TypeSet.EMPTY keeps the not-null contract while contributing no types.
    return TypeSet.EMPTY;
  }

  @Override
  public TypeSet getClassTypes() {
    return null;
  }

  @Override
  public TypeSet getMethodTypes() {
    return null;
  }

  /**
   * The cache key is the provider's class name plus the context, not the element. Two elements
   * sharing a context therefore share one result, and the element is used only for the
   * modification check and the computation on a miss.
   */
  protected @Nullable Symbol getCachedSpecificSymbol(@NotNull PsiElement element, @NotNull RElementWithFQN context) {
    return ScopesCache.getInstance(context.getProject()).getAndCacheSymbol(this, element, context);
  }

  @Override
  public Symbol createSymbolByContainer(@NotNull RContainer container, @NotNull FQN fqn, @Nullable Symbol parentSymbol) {
    return null;
  }

  @Nullable
  protected Symbol getSpecificSymbol(PsiElement element, RElementWithFQN context) {
    return null;
  }

  @Override
  public @Nullable SymbolResolveResult processSuperMethod(@NotNull PsiElement element) {
    return null;
  }
}
