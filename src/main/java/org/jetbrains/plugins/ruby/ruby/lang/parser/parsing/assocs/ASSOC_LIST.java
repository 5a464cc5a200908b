package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.TRAILER;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public class ASSOC_LIST implements RubyTokenTypes {

  public static int parse(RBuilder builder) {
    ParsingMethod parsingMethod = new ParsingMethod() {
      private boolean assocSeen = false;

      @Override
      public IElementType parse(RBuilder builder) {
        // Ruby allows for EOLs inside hash literals, and they can be almost in any place where elements could be
        // separated by comma (similar to how multiple EOL tokens could be separated by ';').
        builder.passEOLs();
        IElementType result = ASSOC_OR_ARG.parse(builder);

        if (result == RubyElementTypes.EMPTY_INPUT) {
          return result;
        }

        // A "**x" splat counts as an assoc, so plain values may not follow it either.
        if (result == RubyElementTypes.ASSOC || result == Ruby19ElementTypes.HASH_TO_ARGS) {
          assocSeen = true;
        } else {
          // Once a key-value pair has been seen, a bare value is reported as a missing "=>", but
          // parsing goes on.
          if (assocSeen) {
            builder.error(ErrorMsg.expected(tASSOC));
            // here no need to return EMPTY_INPUT to break from ListParsing
            // because we anyway skipped subsequent errors by adding this one
          }
        }
        return result;
      }
    };
    // Parsing stops at a closing brace; the result is how many entries were parsed.
    int parsedVarsNumber = ListParsingUtil.parseCommaDelimitedExpressions(builder, parsingMethod, TokenBNF.tEND_BRACE, true);
    // A trailing comma is only taken when at least one entry came before it, so a lone comma in
    // "{,}" is not accepted.
    if (parsedVarsNumber != 0) {
      // Allow commas before '}'
      TRAILER.parse(builder);
    }
    return parsedVarsNumber;
  }
}
