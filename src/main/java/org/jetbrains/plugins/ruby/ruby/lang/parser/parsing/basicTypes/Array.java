/*
 * Parses a bracketed array literal: it opens a marker, takes the opening bracket, leaves the
 * elements to AREF_ARGS, then takes the closing bracket and closes the marker as an ARRAY node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.AREF_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class Array implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(RBuilder builder) {
    RMarker statementMarker = builder.mark();
    builder.match(tLBRACK);
    AREF_ARGS.parse(builder);
    // The closing bracket may sit on a later line, so end-of-line tokens are skipped before it.
    builder.matchIgnoreEOL(tRBRACK);
    statementMarker.done(RubyElementTypes.ARRAY);
    return RubyElementTypes.ARRAY;
  }
}
