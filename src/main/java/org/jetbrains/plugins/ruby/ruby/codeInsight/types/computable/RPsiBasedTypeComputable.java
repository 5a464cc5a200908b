/*
 * Computes a type from a symbol together with the expression passed as rValue. Implementations may
 * return null when no type results.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public interface RPsiBasedTypeComputable {
  @Nullable
  RType getType(@NotNull Symbol symbol, @NotNull RExpression rValue);
}
