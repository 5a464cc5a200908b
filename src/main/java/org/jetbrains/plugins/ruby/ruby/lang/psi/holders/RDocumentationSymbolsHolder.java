package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;

/**
 * Handles objects, which holds documentation about program semantics.
 */
public interface RDocumentationSymbolsHolder {
    /**
     * @return a map of documentation symbols
     */
    @NotNull
    Map<String, DocumentationSymbol> getDocumentationSymbols();
}
