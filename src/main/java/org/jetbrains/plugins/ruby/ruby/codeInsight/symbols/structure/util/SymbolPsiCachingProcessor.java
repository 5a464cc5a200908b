package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;

/**
 * A processor whose matches go into the lookup cache; walks turn caching off around symbols that
 * depend on the place of the lookup.
 */
public interface SymbolPsiCachingProcessor extends SymbolPsiProcessor {
  /**
   * Calls should come in pairs with enableCaching, so caching resumes afterwards.
   */
  void disableCaching();

  void enableCaching();
}
