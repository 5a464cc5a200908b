/*
 * Type backed by a non-null symbol, also convertible between singleton and instance forms.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

public interface RSymbolType extends RType, RSingletonInstanceConvertableType {

  @NotNull
  Symbol getSymbol();

}
