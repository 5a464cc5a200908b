/*
 * Extension point base class through which plugins take part in Ruby completion. The static
 * helpers go through every registered provider. createCompletionFilter ORs together each non-null
 * filter, while areReswordsAvailable and isDoKeywordAllowed need every provider to agree and
 * return false at the first refusal. The default hooks return null or true, so a provider
 * overrides only the cases it restricts.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public abstract class RubyCompletionProvider {

  public static final ExtensionPointName<RubyCompletionProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.completionProvider");

  /**
   * By default this provider produces no lookup item for the symbol.
   */
  @Nullable
  public LookupElement createLookupItem(@NotNull final Symbol symbol, final String name, final boolean bold,
                                        @Nullable final Symbol typeSourceSymbol,
                                        @Nullable final RType originalType, final boolean isInsertHandlerCanBeApplied,
                                        @Nullable final MethodInsertHandlerCreator insertHandler, 
                                        @Nullable final FQN symbolFQN) {
    return null;
  }

  @Nullable
  protected Predicate<Symbol> getCompletionFilter(final RPsiElement psiElement) {
    return null;
  }
  
  @NotNull
  public static Predicate<Symbol> createCompletionFilter(final RPsiElement psiElement) {
    // Starts as null so that, when no provider contributes, the result is ACCEPT_ALL rather than a
    // filter rejecting everything. For example, filters A and B combine into A.or(B), which
    // accepts a symbol that either one accepts.
    Predicate<Symbol> result = null;
    for (RubyCompletionProvider completionProvider : EP_NAME.getExtensionList()) {
      final Predicate<Symbol> filter = completionProvider.getCompletionFilter(psiElement);
      if (filter != null) {
        result = result != null ? result.or(filter) :  filter;
      }
    }
    return result != null ? result : Symbol.Filter.ACCEPT_ALL;
  }

  protected boolean acceptReswords(final RPsiElement psiElement) {
    return true;
  }

  protected boolean acceptDoKeyword(final RPsiElement psiElement) {
    return true;
  }

  /**
   * An empty extension list skips the loop and yields true; the same holds for isDoKeywordAllowed.
   */
  public static boolean areReswordsAvailable(final RPsiElement psiElement) {
    for (RubyCompletionProvider completionProvider : EP_NAME.getExtensionList()) {
      if (!completionProvider.acceptReswords(psiElement)) {
        return false;
      }
    }
    return true;
  }

  public static boolean isDoKeywordAllowed(final RPsiElement ruby) {
    for (RubyCompletionProvider completionProvider : EP_NAME.getExtensionList()) {
      if (!completionProvider.acceptDoKeyword(ruby)) {
        return false;
      }
    }
    return true;
  }
}
