/*
 * Parses one hash entry or a plain argument: a double splat, a label key such as foo: followed by
 * a value, a string key with a colon, a key with a hash rocket, or just the lead argument. The
 * parse entry point reads an argument first and passes it to parseWithLeadArg. That method decides
 * from the next token whether the argument was a key, parses the value and wraps the pair in an
 * ASSOC node. Whether the value is parsed as a command call or as an argument depends on the
 * builder's do-block call policy.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.COMMAND_CALL_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class ASSOC_OR_ARG implements RubyTokenTypes {
  // foo: bar
  // :foo => bar
  private static final TokenSet ELEMENT_TYPES = TokenSet.create(
      RubyElementTypes.IDENTIFIER,
      RubyStubElementTypes.CONSTANT,
      RubyElementTypes.FID,
      RubyElementTypes.PSEUDO_CONSTANT,
      RubyElementTypes.SUPER
  );

  private static final TokenSet COLONS = TokenSet.create(
      tCOLON,
      tSYMBEG
  );

  private static final TokenSet STRINGS = TokenSet.create(
      RubyElementTypes.STRING,
      RubyElementTypes.NI_STRING
  );

  /**
   * These tokens can be reparsed as a single ASSOC_KEY after the lead argument is rewound.
   */
  private static final TokenSet TOKEN_TYPES = TokenSet.orSet(
      TokenSet.create(
          tIDENTIFIER,
          tCONSTANT,
          tFID),
      TokenBNF.kPSEUDO_CONSTANTS
  );

  /*
  Assoc  ::=  arg tASSOC arg
             | tLABEL arg
  */
  /**
   * @param marker  Current marker at start of parse part
   */
  public static
  @NotNull
  IElementType parseWithLeadArg(RBuilder builder, RMarker marker, IElementType result) {
    // This check must come first: an empty argument means there is no entry, and rewinding then
    // returning EMPTY_INPUT ends the caller's comma list.
    if (result == RubyElementTypes.EMPTY_INPUT) {
      // return EMPTY_INPUT to break from ListParsingUtil
      marker.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }

    if (isPossibleHashKey(builder, result)) {
      if (STRINGS.contains(result)) {
        // The string node is kept as the key, and precede opens the ASSOC marker before it so the
        // pair covers the key. The advanceLexer call then steps over the colon.
        RMarker assocMarker = marker.precede();

        marker.done(Ruby19ElementTypes.ASSOC_KEY);
        builder.advanceLexer();
        IElementType argument = builder.acceptDoBlockCall() ? COMMAND_CALL_OR_ARG.parse(builder) : ARG.parse(builder);

        if (argument == RubyElementTypes.EMPTY_INPUT) {
          builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
        }

        return assocMarker.done(RubyElementTypes.ASSOC);
      }

      // Non-string keys are rewound and reparsed as one token, so for foo: bar the key node holds
      // just foo rather than a parsed expression.
      marker.rollbackTo();
      marker = builder.mark();

      //support new 'identifiers' like 'x:'
      IElementType token = builder.parseSingleToken(TOKEN_TYPES, Ruby19ElementTypes.ASSOC_KEY);
      if (token != null) {
        // Skips the colon that follows the key.
        builder.advanceLexer();
        IElementType assocArg = builder.acceptDoBlockCall() ? COMMAND_CALL_OR_ARG.parse(builder) : ARG.parse(builder);

        if (assocArg == RubyElementTypes.EMPTY_INPUT) {
          builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
        }

        return marker.done(RubyElementTypes.ASSOC);
      }
    }

    // The arrow is consumed only where hash rockets are allowed; otherwise the lead
    // argument is returned as a plain value.
    if (builder.isHashRocketAllowed() && builder.compareAndEat(tASSOC)) {
      // A newline may follow the arrow before the value.
      builder.passEOLs();
      IElementType assocArg = builder.acceptDoBlockCall() ? COMMAND_CALL_OR_ARG.parse(builder) : ARG.parse(builder);

      if (assocArg == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }

      return marker.done(RubyElementTypes.ASSOC);
    }
    // No key syntax followed, so the argument stands alone and its own type is returned.
    marker.drop();
    return result;
  }

  public static boolean isPossibleHashKey(@NotNull RBuilder builder, @NotNull IElementType result) {
    // The colon must touch the key, so foo: bar qualifies while foo :bar does not. Below Ruby 1.9
    // no label key is accepted, and string keys need Ruby 2.2 or later.
    if (builder.compare(COLONS) && !spaceBeforeCurrentToken(builder)) {
      final LanguageLevel languageLevel = builder.getCurrentLanguageLevel();
      if (languageLevel.isLessThan(LanguageLevel.RUBY19)) {
        return false;
      }

      if (ELEMENT_TYPES.contains(result) || (!LanguageLevel.RUBY22.isGreaterThan(languageLevel) && STRINGS.contains(result))) {
        return true;
      }
    }
    return false;
  }

  private static boolean spaceBeforeCurrentToken(@NotNull RBuilder builder) {
    // True when the last whitespace ends exactly where the current token starts.
    return builder.getLastWhitespaceEnd() == builder.getTokenStart();
  }

  /*
  Assoc  ::=  arg tASSOC arg
             | tLABEL arg
  */
  public static IElementType parse(RBuilder builder) {
    // A leading double star is parsed as a hash-to-arguments conversion instead of as an entry.
    if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
      // hash to arguments conversion (**x)
      return CALL_ARGS.parseHashToArguments(builder);
    }
    final RMarker argMarker = builder.mark();
    final IElementType result = ARG.parse(builder);
    return parseWithLeadArg(builder, argMarker, result);
  }
}
