/*
 * Extension-point contract for symbol providers. Each implementation may find symbols by FQN, feed
 * dynamically declared symbols to a processor, report the scope symbol and access context of a PSI
 * element, build symbols for containers and resolve super calls. Nullable results mean the
 * provider has nothing to offer for that input.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Common interface for Symbols root provider
 */
public interface RubySymbolProvider {
  /**
   * Implementations register under this id; RubySymbolProviderBase gives them neutral defaults to
   * extend.
   */
  ExtensionPointName<RubySymbolProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.symbolProvider");

  @Nullable Symbol findSymbol(@NotNull Symbol anchor, @NotNull FQN fqn, @NotNull TypeSet types, @Nullable PsiElement invocationPoint);

  /**
   * In the implementations here, false means a processor call asked to stop, and true means
   * processing ran to completion.
   */
  boolean processDynamicSymbols(@NotNull Symbol symbol,
                                @Nullable RPsiElement anchor,
                                @NotNull FQN fqn,
                                @NotNull SymbolPsiProcessor processor,
                                @Nullable PsiElement invocationPoint);

  @Nullable Symbol getSymbolScope(final @NotNull PsiElement element);

  /**
   * Null means no access context from this provider; DefaultSymbolProvider returns
   * INSTANCE_PRIVATE inside define_method blocks.
   */
  @Nullable Context getAccessContext(@NotNull PsiElement element);

  boolean acceptsSymbol(@NotNull Symbol anchor, @NotNull Context requiredContext);

  /**
   * Must never be null, unlike the class and method type sets, which may be.
   */
  @NotNull TypeSet getNonQualifiedTypes();

  @Nullable TypeSet getClassTypes();

  @Nullable TypeSet getMethodTypes();

  @Nullable Symbol createSymbolByContainer(@NotNull RContainer container, @NotNull FQN fqn, @Nullable Symbol parentSymbol);

  @Nullable SymbolResolveResult processSuperMethod(@NotNull PsiElement element);
}
