/*
 * Parses a symbol literal that starts with the symbol-begin token. After that token, the next
 * token decides the body: string-like content goes to Strings, variables to VARIABLE, references
 * to REFS, and anything else to FNAME as a method name. The whole span becomes a SYMBOL node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Strings;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.FNAME;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class SYMBOL implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (!builder.compare(tSYMBEG)) {
      return RubyElementTypes.EMPTY_INPUT;
    }
    RMarker statementMarker = builder.mark();
    builder.match(tSYMBEG);

    if (builder.compare(TokenBNF.tSTRINGS_BEGINNINGS)) {
      Strings.parse(builder);
      statementMarker.done(RubyElementTypes.SYMBOL);
    }
    else if (builder.compare(TokenBNF.tVARS)) {
      VARIABLE.parse(builder);
      statementMarker.done(RubyElementTypes.SYMBOL);
    }
    else if (builder.compare(TokenBNF.tREFS)) {
      REFS.parse(builder);
      statementMarker.done(RubyElementTypes.SYMBOL);
    }
    else {
      // FNAME is the last resort; if it also finds nothing, the marker becomes an error saying
      // that symbol content was expected, and no node is built.
      IElementType element = FNAME.parse(builder);
      if (element != RubyElementTypes.EMPTY_INPUT) {
        statementMarker.done(RubyElementTypes.SYMBOL);
      }
      else {
        statementMarker.error(ErrorMsg.expected(RBundle.message("parsing.symbol.content")));
      }
    }
    // SYMBOL is returned on the error path too, so callers cannot tell a failed symbol from a good
    // one by the return value.
    return RubyElementTypes.SYMBOL;
  }
}
