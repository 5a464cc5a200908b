package org.jetbrains.plugins.ruby.ruby.codeInsight;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.MethodInsertHandlerCreator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * Chooses how completing a method inserts it (with parentheses, a block, arguments...).
 */
public interface RubyInsertHandlerProvider {
  /**
   * Null when this provider does not know the symbol.
   */
  @Nullable
  MethodInsertHandlerCreator getHandlerFor(@NotNull Symbol symbol);
}
