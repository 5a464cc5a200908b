package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;

/**
 * Finds methods of a type that its class does not declare, from what is known about the running
 * program (such as collected call statistics); asked only when the class hierarchy has no member
 * of that name.
 */
public interface RubyStatTypeProvider {
  /**
   * Implementations are registered under this extension point name.
   */
  ExtensionPointName<RubyStatTypeProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.statTypeProvider");

  /**
   * Null when the provider knows no method of that name for the type.
   */
  @Nullable
  Symbol findMethodForType(@NotNull RSymbolTypeImpl type, @NotNull String name);
}
