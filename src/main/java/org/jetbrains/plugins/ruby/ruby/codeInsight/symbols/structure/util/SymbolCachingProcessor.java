package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.RubySymbolsLookupCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolDelegateProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;

/**
 * Passes the symbols of one ancestor to a named lookup and records in the lookup cache the first
 * symbol with the wanted name, so that the next lookup of the name in that ancestor is a cache hit.
 */
public class SymbolCachingProcessor implements SymbolDelegateProcessor {
  @NotNull
  private final SymbolProcessor myProcessor;
  @NotNull
  private final Symbol myAncestor;
  @NotNull
  private final RubySymbolsLookupCache myCache;
  @Nullable
  private final PsiElement myInvocationPoint;
  private boolean myCachingEnabled = true;
  /**
   * Set by the first symbol with the wanted name, whether it was cached or not; only that first
   * match is ever registered.
   */
  private boolean myFound;

  public SymbolCachingProcessor(@NotNull SymbolProcessor processor,
                                @NotNull Symbol ancestor,
                                @NotNull RubySymbolsLookupCache cache,
                                @Nullable PsiElement invocationPoint) {
    myProcessor = processor;
    myAncestor = ancestor;
    myCache = cache;
    myInvocationPoint = invocationPoint;
  }

  @Override
  public boolean process(Symbol symbol) {
    // With no name, every symbol goes straight to the wrapped processor and nothing is cached.
    String name = getName();
    if (name != null && name.equals(symbol.getName())) {
      // The walk has handed on the match the cache already held before it walks the ancestor: not twice.
      final Symbol cached = myCache.getMatchedSymbolByName(myInvocationPoint, myAncestor, name);
      // With no cached match, cached is null and equals is false, so getPsiElement is not called
      // on it; the element check tells apart equal symbols with different PSI.
      final boolean handedOn = symbol.equals(cached) && symbol.getPsiElement() == cached.getPsiElement();
      // Caching is off around place-dependent symbols; a match seen then is passed on but not
      // registered.
      if (!myFound && myCachingEnabled && symbol.isCacheable()) {
        myCache.registerMatchedSymbol(myInvocationPoint, myAncestor, symbol);
      }
      myFound = true;
      // A skipped handed-on match still counts as found, so the name is not cached as absent.
      if (handedOn) return true;
    }
    return myProcessor.process(symbol);
  }

  public void disableCaching() {
    // Walks pair this with enableCaching; matches seen while off still set myFound.
    myCachingEnabled = false;
  }

  public void enableCaching() {
    myCachingEnabled = true;
  }

  /**
   * True when no symbol with the name went by, and no symbol was left out of the cache: only then
   * may the name be cached as absent in this ancestor.
   */
  @Override
  public boolean isSymbolNotFound() {
    return !myFound && myCachingEnabled;
  }

  @Override
  @Nullable
  public String getName() {
    return myProcessor.getName();
  }

  @Override
  @Nullable
  public PsiElement getInvocationPoint() {
    return myInvocationPoint;
  }

  @Override
  public boolean ignoreLookupCache() {
    return myProcessor.ignoreLookupCache();
  }

  @Override
  @NotNull
  public SymbolProcessor getOriginalProcessor() {
    return myProcessor;
  }
}
