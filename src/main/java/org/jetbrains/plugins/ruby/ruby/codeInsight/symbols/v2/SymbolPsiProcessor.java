/*
 * A Processor over symbols that may name a single symbol to look for. A null name means all names,
 * as SymbolContainerVisitor treats it.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

public interface SymbolPsiProcessor extends Processor<Symbol> {
  @Nullable
  String getName();

  @Override
  boolean process(@NotNull Symbol symbol);
}
