/*
 * Combines two symbol-based type computations by running both on the same symbol and uniting their
 * results. Both run on every call, first and then second, even if the first one yields a type.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;

public class OrSymbolTypeComputable implements RSymbolBasedTypeComputable {
  private final RSymbolBasedTypeComputable myTypeComputable1;
  private final RSymbolBasedTypeComputable myTypeComputable2;

  public OrSymbolTypeComputable(
    @NotNull RSymbolBasedTypeComputable type1,
    @NotNull RSymbolBasedTypeComputable type2
  ) {
    myTypeComputable1 = type1;
    myTypeComputable2 = type2;
  }

  @Override
  public RType getType(@NotNull Symbol symbol) {
    RType type1 = myTypeComputable1.getType(symbol);
    RType type2 = myTypeComputable2.getType(symbol);
    // A null result from either side becomes the empty-type singleton, so union always receives
    // two non-null types. How union handles that empty type decides the final result.
    return RTypeUtil.union(type1 != null ? type1 : REmptyType.INSTANCE,
                           type2 != null ? type2 : REmptyType.INSTANCE);
  }
}
