package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.components.ServiceManager;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.MethodInsertHandlerCreator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.RSpecInsertHandlersProvider;

/**
 * Application service that picks a completion insert handler for a symbol by asking a fixed list
 * of providers in turn and taking the first non-null answer.
 */
public class RubyInsertHandlerExtensionsManager {

  /**
   * Order sets priority: the RSpec provider is asked first, then the default one, then the Ruby
   * methods one, so an earlier match hides any later one.
   */
  private static final Collection<RubyInsertHandlerProvider> INSERT_HANDLER_PROVIDERS = Arrays.asList(
          RSpecInsertHandlersProvider.INSTANCE,
          DefaultInsertHandlersProvider.INSTANCE,
          RubyMethodsInsertHandlersProvider.INSTANCE
  );

  public static RubyInsertHandlerExtensionsManager getInstance() {
    return ServiceManager.getService(RubyInsertHandlerExtensionsManager.class);
  }

  @Nullable
  public MethodInsertHandlerCreator getHandlerFor(@NotNull Symbol symbol) {
    for (RubyInsertHandlerProvider provider : INSERT_HANDLER_PROVIDERS) {
      MethodInsertHandlerCreator result = provider.getHandlerFor(symbol);
      if (result != null) {
        return result;
      }
    }
    // Null means no provider has a handler for this symbol.
    return null;
  }
}
