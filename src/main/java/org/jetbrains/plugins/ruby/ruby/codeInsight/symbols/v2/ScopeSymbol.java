/*
 * A symbol that must have a fully qualified name and can check whether a given FQN is an inner
 * reference to it.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

public interface ScopeSymbol extends Symbol {
  @NotNull
  FQN getFQN();
  boolean isInnerReferenceToMe(@NotNull FQN fqn);
}
