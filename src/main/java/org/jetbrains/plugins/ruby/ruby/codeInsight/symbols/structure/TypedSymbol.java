package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * A symbol that knows the type of its value (a method's return type, a field's type), as seen
 * from the given context.
 */
public interface TypedSymbol extends Symbol {
  /**
   * The answer depends on the context, so one symbol may give different types at different places.
   */
  RType getType(@NotNull Context context);
}
