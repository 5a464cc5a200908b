/*
 * Computes a type from a symbol alone. A null result means no type, which OrSymbolTypeComputable
 * replaces with the empty type.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

public interface RSymbolBasedTypeComputable {
  @Nullable
  RType getType(@NotNull Symbol symbol);
}
