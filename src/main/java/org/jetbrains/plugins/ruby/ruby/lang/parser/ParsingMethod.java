/*
 * Contract for a grammar rule: parse from the builder and return the element type produced.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public interface ParsingMethod {
  public IElementType parse(RBuilder lexer);
}
