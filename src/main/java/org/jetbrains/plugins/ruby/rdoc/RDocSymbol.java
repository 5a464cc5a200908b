package org.jetbrains.plugins.ruby.rdoc;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;

/**
 * A symbol that only the documentation declares (a YARD @attr, @!attribute or @!method); its type
 * comes from the documentation too.
 */
public interface RDocSymbol extends TypedSymbol {
}
