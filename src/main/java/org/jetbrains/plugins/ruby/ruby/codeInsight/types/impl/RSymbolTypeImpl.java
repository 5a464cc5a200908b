/*
 * Wraps a code-insight Symbol as a type, answering member lookups by searching the symbol's
 * hierarchy. When that search finds nothing, it asks the registered static type providers. The
 * type converts between a class and its singleton class by building new instances through
 * createThis, which carries over the isTyped flag.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSymbolType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyStatTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

/**
 * Type backed by a {@link Symbol}.
 */
public class RSymbolTypeImpl extends RTypeBase implements RSymbolType {
  protected final Symbol mySymbol;
  /**
   * Starts true; the value is copied to every type derived through createThis.
   */
  private boolean isTyped;

  public RSymbolTypeImpl(@NotNull final Symbol symbol) {
    mySymbol = symbol;
    isTyped = true;
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    return mySymbol;
  }

  public void setTyped(boolean typed) {
    isTyped = typed;
  }

  @Override
  public boolean isTyped() {
    return isTyped;
  }

  @Override
  @NotNull
  public Collection<Symbol> getMembers(@NotNull Predicate<Symbol> filter, PsiElement invocationPoint) {
    return SymbolUtil.collectMembers(getSymbol(), filter, invocationPoint);
  }

  @Nullable
  @Override
  public Symbol getMemberForName(@NotNull String name, @NotNull Predicate<Symbol> filter, PsiElement invocationPoint) {
    // The symbol hierarchy is searched first; the extension providers below are only asked when
    // that search finds nothing.
    Symbol result = SymbolUtil.findSymbolInHierarchy(mySymbol, name, filter, invocationPoint);

    if (result == null) {
      for (RubyStatTypeProvider symbolTypeProvider : RubyStatTypeProvider.EP_NAME.getExtensionList()) {
        // Allows a cancelled background operation to stop between provider calls instead of
        // finishing the whole loop.
        ProgressManager.checkCanceled();

        Symbol symbol = symbolTypeProvider.findMethodForType(this, name);
        if (symbol != null && filter.test(symbol)) {
          // The first provider symbol that passes the filter and is resolvable wins; if none does,
          // the null hierarchy result is returned.
          if (symbol.isResolvable()) return symbol;
        }
      }
    }

    return result;
  }

  @Override
  @NonNls
  public String toString() {
    return getName();
  }

  @Override
  public String getName() {
    return mySymbol.getFQNWithNesting().toString();
  }

  @NotNull
  @Override
  public RSymbolType convertToNotSingletonType() {
    final Symbol symbol = getSymbol();
    if (symbol instanceof SingletonClassSymbol) {
      // A singleton class maps back to the symbol it was created for; any other symbol keeps this
      // same instance.
      return createThis(null, ((SingletonClassSymbol)symbol).getOriginSymbol());
    }
    return this;
  }

  @Nullable
  @Override
  public RSymbolType convertToSingletonTypeIfPossible() {
    final Symbol singletonClassSymbol = getSymbol().getSingletonClassSymbol();
    // Null signals that no singleton form exists; callers such as RModuleType then keep the
    // original type.
    if (singletonClassSymbol == null) return null;
    return createThis(null, singletonClassSymbol);
  }

  @Override
  public String getPresentableName() {
    return RContainerPresentationUtil.getPresentableSymbolName(mySymbol, mySymbol.getPsiElement());
  }

  /**
   * Registered providers may supply a specialised type for the symbol; a plain symbol type is the
   * fallback.
   */
  public static RType create(Symbol symbol) {
    RType type = RubyTypeProvider.createTypeBySymbolFromProviders(symbol);
    if (type != null) return type;
    return new RSymbolTypeImpl(symbol);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact runtime class must match, so a subclass instance never equals a plain instance
    // wrapping the same symbol.
    if (o == null || getClass() != o.getClass()) return false;

    RSymbolTypeImpl type = (RSymbolTypeImpl)o;
    return Objects.equals(mySymbol, type.mySymbol);
  }

  @Override
  public int hashCode() {
    return mySymbol.hashCode();
  }

  @NotNull
  protected <T extends RSymbolTypeImpl> T createThis(@Nullable T initialObject, @NotNull final Symbol symbol) {
    // When no instance is passed in, a plain RSymbolTypeImpl is created and cast to T without a
    // check. Subclasses can pass their own instance to keep their type.
    @SuppressWarnings("unchecked") final T x = initialObject != null ? initialObject : (T)new RSymbolTypeImpl(symbol);
    x.setTyped(isTyped);
    return x;
  }
}
