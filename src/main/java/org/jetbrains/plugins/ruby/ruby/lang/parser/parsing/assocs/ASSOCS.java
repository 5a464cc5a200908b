/*
 * Parses a hash literal from an opening brace to a closing brace and wraps the whole span in an
 * ASSOC_LIST node. The entries are parsed with do-block calls allowed. The builder's previous
 * policy is restored afterwards, even if parsing throws.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/*
primary with
{ assoc_list }
*/
public class ASSOCS implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(final RBuilder builder) {
    // The opening token defaults to a left brace.
    return parse(builder, tLBRACE);
  }

  @NotNull
  public static IElementType parse(RBuilder builder, IElementType startBrace) {
    final RMarker statementMarker = builder.mark();

    builder.match(startBrace);
    final boolean previousDoBlockCallPolicy = builder.acceptDoBlockCall();
     try {
      builder.setAcceptDoBlockCall(true);
      ASSOC_LIST.parse(builder);
    }
    finally {
      builder.setAcceptDoBlockCall(previousDoBlockCallPolicy);
    }
    // The closing brace may come after line breaks inside the literal.
    builder.matchIgnoreEOL(tRBRACE);

    statementMarker.done(RubyElementTypes.ASSOC_LIST);
    return RubyElementTypes.ASSOC_LIST;
  }
}
