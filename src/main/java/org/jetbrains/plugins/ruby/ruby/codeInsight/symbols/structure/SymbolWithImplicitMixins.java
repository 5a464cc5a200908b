package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * A symbol that has ancestors no code names: superclasses, includes and extends that frameworks
 * add (a Rails view sees its helpers, for example).
 */
public interface SymbolWithImplicitMixins extends Symbol {
  @NotNull
  default Collection<Symbol> getImplicitSuperClasses() {
    // Empty by default; only implementers that have implicit superclasses override it.
    return Collections.emptyList();
  }

  /**
   * No default: implementers must give a collection, empty when there are none.
   */
  @NotNull
  Collection<Symbol> getImplicitIncludes();

  @NotNull
  Collection<Symbol> getImplicitExtends();

  /**
   * True when the implicit mixins must come after the explicit ones, so that they win.
   */
  default boolean shouldForceAdd() {
    return false;
  }
}
