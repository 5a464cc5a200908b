/*
 * A symbol processor that exposes the processor it wraps.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

public interface SymbolDelegateProcessor extends SymbolProcessor {
  SymbolProcessor getOriginalProcessor();
}
