package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * Gives types that plain inference cannot find: the type for a symbol, for an expression, or for
 * a block parameter. Null means the provider has nothing to say.
 */
public interface RubyTypeProvider {
  /**
   * Implementations are registered under this extension point name; all three methods default to
   * null.
   */
  ExtensionPointName<RubyTypeProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rubyTypeProvider");

  @Nullable
  default RType createTypeBySymbol(@NotNull Symbol symbol) {
    return null;
  }

  @Nullable
  default RType createTypeByRExpression(@NotNull RExpression expression) {
    return null;
  }

  /**
   * @param parameter the parameter's element
   * @param scope     the element owning the parameter (the call of a block, a method)
   */
  @Nullable
  default RType getBlockParameterType(RPsiElement parameter, RPsiElement scope) {
    return null;
  }

  /**
   * The first type that a registered provider gives for the symbol.
   */
  @Nullable
  static RType createTypeBySymbolFromProviders(@NotNull Symbol symbol) {
    // Providers are asked in registration order; the first non-null answer wins and the rest are
    // not asked.
    for (RubyTypeProvider provider : EP_NAME.getExtensionList()) {
      // Lets a cancelled computation stop between providers; throws ProcessCanceledException when
      // cancelled.
      ProgressManager.checkCanceled();
      RType type = provider.createTypeBySymbol(symbol);
      if (type != null) return type;
    }
    return null;
  }

  /**
   * The first type that a registered provider gives for the expression.
   */
  @Nullable
  static RType createTypeByRExpressionFromProviders(@NotNull RExpression expression) {
    // Same order and first-answer rule as createTypeBySymbolFromProviders.
    for (RubyTypeProvider provider : EP_NAME.getExtensionList()) {
      ProgressManager.checkCanceled();
      RType type = provider.createTypeByRExpression(expression);
      if (type != null) return type;
    }
    return null;
  }
}
