/*
 * Extension point for resolving a symbol that is looked up on a holder defining method_missing to
 * the symbol it delegates to. The static helper queries registered providers in extension order
 * and returns the first non-null delegate, or null if none answers.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

public interface MethodMissingProvider {
  ExtensionPointName<MethodMissingProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.methodMissingProvider");

  @Nullable Symbol getDelegateSymbol(@NotNull Symbol methodMissingHolder, @NotNull Symbol originalSymbol);

  static @Nullable Symbol getDelegateSymbolFromProviders(@NotNull Symbol methodMissingHolder, @NotNull Symbol originalSymbol) {
    // The stream is lazy, so providers after the first non-null answer are never called.
    return Arrays.stream(EP_NAME.getExtensions())
      .map(provider -> provider.getDelegateSymbol(methodMissingHolder, originalSymbol))
      .filter(Objects::nonNull)
      .findFirst()
      .orElse(null);
  }
}
