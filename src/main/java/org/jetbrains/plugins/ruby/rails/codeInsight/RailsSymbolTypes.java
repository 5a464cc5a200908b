/*
 * Declares the extra symbol type that Rails code insight uses for helper methods.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

public class RailsSymbolTypes {

  public final static Type HELPER_METHOD_SYMBOL = new Type("HELPER_METHOD_SYMBOL");

  private RailsSymbolTypes() {
  }
}
