package org.jetbrains.plugins.ruby.rdoc.yard;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;

/**
 * Supplies documentation symbols to its caller; never returns null, so an empty collection means
 * none.
 */
public interface DocumentationSymbolProducer {
  /**
   * Creates documentation symbols.
   *
   * @return collection of documentation symbols
   */
  @NotNull
  Collection<DocumentationSymbol> createDocumentationSymbols();
}
