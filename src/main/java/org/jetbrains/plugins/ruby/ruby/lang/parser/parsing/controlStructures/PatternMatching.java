/*
 * Parses the patterns of Ruby pattern matching into marker-built tree nodes. parsePTopExpr is the
 * entry point: it parses a pattern body and then an optional if/unless guard. Patterns are parsed
 * by a precedence chain in which parsePExpr delegates to parsePAs (the `=>` binding), then
 * parsePAlt (`|` alternatives), then parsePExprBasic (groups, bracketed patterns, constants,
 * values). Every list of patterns, bracketed or inline, is handed to ListParsingUtil with a fresh
 * PatternListParsingMethod, whose flags track rest elements across the elements of that one list.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ThreeState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.RangeExpression;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs.ASSOC_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.LITERAL;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Regexp;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Strings;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Symbols;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Words;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.F_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.ruby19.LAMBDA;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class PatternMatching {
  /**
   * Modifier keywords that start a guard after a top-level pattern.
   */
  private static final TokenSet IF_UNLESS_MOD = TokenSet.create(RubyTokenTypes.kIF_MOD, RubyTokenTypes.kUNLESS_MOD);
  /**
   * Tokens that end an inline list with no brackets, so in `in a, b if a > b` the list stops
   * before `if`.
   */
  private static final TokenSet INLINE_ARRAY_TERM_TOKENS =
    TokenSet.orSet(TokenBNF.tTERM_TOKENS, IF_UNLESS_MOD, TokenSet.create(RubyTokenTypes.kTHEN));

  /**
   * Parses body of a top pattern expression: a single pattern, or an inline array or hash pattern
   * written without brackets.
   */
  @NotNull
  public static IElementType parsePTopExprBody(@NotNull RBuilder builder) {
    // Opened before anything is consumed so it can later wrap the whole inline list; it is dropped
    // when the body turns out to be a single pattern.
    RMarker arrayMarker = builder.mark();
    // compare does not consume, so the leading splat is parsed by the list method as its first
    // ARRAY_TO_ARGS element, as in `in *rest, last`.
    if (builder.compare(RubyTokenTypes.tSTAR)) {
      ListParsingUtil.parseCommaDelimitedExpressions(builder, new PatternListParsingMethod(false), INLINE_ARRAY_TERM_TOKENS);
      return arrayMarker.done(RubyElementTypes.P_ARRAY_PATTERN);
    }

    // A leading `**` makes the inline list a hash pattern, with the double star again left for the
    // list method to parse.
    if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
      ListParsingUtil.parseCommaDelimitedExpressions(builder, new PatternListParsingMethod(true), INLINE_ARRAY_TERM_TOKENS);
      return arrayMarker.done(RubyElementTypes.P_HASH_PATTERN);
    }

    IElementType result = parsePExpr(builder);
    if (result != RubyElementTypes.EMPTY_INPUT) {
      // When the first pattern can act as a hash key, as in `in name: String, age:`, it becomes an
      // ASSOC_KEY, its value is parsed, and the resulting ASSOC serves as the lead element of a
      // hash pattern list.
      if (ASSOC_OR_ARG.isPossibleHashKey(builder, result)) {
        // we have hash-style args
        builder.match(RubyTokenTypes.tCOLON);
        arrayMarker.done(Ruby19ElementTypes.ASSOC_KEY);
        // precede opens a marker before the key so key and value nest under ASSOC; the second
        // precede below does the same so the whole list nests under P_HASH_PATTERN.
        arrayMarker = arrayMarker.precede();
        // The result is not checked, so a key with no value, as in `in name:`, still produces an
        // ASSOC.
        parsePExpr(builder);
        result = arrayMarker.done(RubyElementTypes.ASSOC);
        arrayMarker = arrayMarker.precede();
        // The ASSOC already built is passed as the lead element, and the remaining elements are
        // parsed in hash mode.
        ListParsingUtil.parseCommaDelimitedExpressionWithLeadExpr(builder, result, new PatternListParsingMethod(true),
                                                                  INLINE_ARRAY_TERM_TOKENS, true);
        return arrayMarker.done(RubyElementTypes.P_HASH_PATTERN);
      }

      // A comma after the first pattern turns it into the lead element of an inline array pattern,
      // as in `in a, b`.
      if (builder.compare(RubyTokenTypes.tCOMMA)) {
        ListParsingUtil.parseCommaDelimitedExpressionWithLeadExpr(builder, result, new PatternListParsingMethod(false),
                                                                  INLINE_ARRAY_TERM_TOKENS, true);
        return arrayMarker.done(RubyElementTypes.P_ARRAY_PATTERN);
      }
    }

    // Single pattern: no wrapper node is made and EMPTY_INPUT is passed up for parsePTopExpr to
    // report.
    arrayMarker.drop();
    return result;
  }

  @NotNull
  public static IElementType parsePExpr(@NotNull RBuilder builder) {
    // Lowest-precedence entry of the pattern chain, used wherever a nested pattern may appear.
    return parsePAs(builder);
  }

  @NotNull
  public static IElementType parsePAs(@NotNull RBuilder builder) {
    RMarker marker = builder.mark();
    IElementType result = parsePAlt(builder);

    // Binding with `=>` is taken only after a non-empty pattern and only while the builder allows
    // hash rockets; isHashPatternLookahead turns that flag off while it probes.
    if (result != RubyElementTypes.EMPTY_INPUT && builder.compare(RubyTokenTypes.tASSOC) && builder.isHashRocketAllowed()) {
      builder.match(RubyTokenTypes.tASSOC);
      result = parsePVariable(builder);
      // The binding node is completed even when the name is missing, so the tree shape stays the
      // same and only an error is added.
      if (result == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.expected(RBundle.message("parsing.local.variables")));
      }
      // For example, `Integer | Float => num` yields P_VARIABLE_BIND wrapping P_ALTERNATIVES and
      // the identifier.
      return marker.done(RubyElementTypes.P_VARIABLE_BIND);
    }

    marker.drop();
    return result;
  }

  @NotNull
  public static IElementType parsePAlt(@NotNull RBuilder builder) {
    RMarker marker = builder.mark();
    IElementType result = parsePExprBasic(builder);

    // Alternatives are built only after a non-empty first operand; each further operand after `|`
    // is parsed, and an empty one is not reported here.
    if (result != RubyElementTypes.EMPTY_INPUT && builder.compare(RubyTokenTypes.tBIT_OR)) {
      // it's alternative
      while (builder.compare(RubyTokenTypes.tBIT_OR)) {
        builder.match(RubyTokenTypes.tBIT_OR);
        parsePExprBasic(builder);
      }

      return marker.done(RubyElementTypes.P_ALTERNATIVES);
    }

    marker.drop();
    return result;
  }

  // grouped expression, array pattern, hash pattern or a plain value
  @NotNull
  public static IElementType parsePExprBasic(@NotNull RBuilder builder) {
    RMarker marker = builder.mark();
    // grouped expression - '(abc)'
    if (builder.compareAndEat(TokenBNF.tLPARENS)) {
      parsePExpr(builder);
      builder.match(RubyTokenTypes.tRPAREN);

      return marker.done(RubyElementTypes.GROUPED_EXPRESSION);
    }

    // Optional constant prefix, as in `Point[x, y]` or `Point(x:, y:)`; it is left as its own node
    // inside the pattern marker.
    IElementType result = parsePConst(builder);

    IElementType closingBracket;
    ThreeState isHashPattern = ThreeState.UNSURE;
    // parsing bracketed array or hash pattern
    if (builder.compareAndEat(TokenBNF.tLBRACKS)) {
      closingBracket = RubyTokenTypes.tRBRACK;
      if (result == RubyElementTypes.EMPTY_INPUT) isHashPattern = ThreeState.NO;
    }
    else if (result != RubyElementTypes.EMPTY_INPUT && builder.compareAndEat(TokenBNF.tLPARENS)) {
      closingBracket = RubyTokenTypes.tRPAREN;
    }
    else if (result == RubyElementTypes.EMPTY_INPUT && builder.compareAndEat(TokenBNF.tLBRACES)) {
      closingBracket = RubyTokenTypes.tRBRACE;
      isHashPattern = ThreeState.YES;
    }
    else {
      // No bracket follows: return the constant alone, or fall back to a value when there was no
      // constant either.
      marker.drop();
      return result != RubyElementTypes.EMPTY_INPUT ? result : parsePValue(builder);
    }

    if (isHashPattern == ThreeState.UNSURE) {
      // For example, `Point(x: 1)` probes as ASSOC and becomes a hash pattern, while `Point(1, 2)`
      // becomes an array pattern.
      isHashPattern = ThreeState.fromBoolean(isHashPatternLookahead(builder));
    }

    ListParsingUtil.parseCommaDelimitedExpressions(builder, new PatternListParsingMethod(isHashPattern.toBoolean()),
                                                   TokenSet.create(closingBracket));
    // The closing token is matched after the list, which itself stops at that token.
    builder.match(closingBracket);

    return marker.done(isHashPattern.toBoolean() ? RubyElementTypes.P_HASH_PATTERN : RubyElementTypes.P_ARRAY_PATTERN);
  }

  /**
   * Parses the first element with the general assoc-or-argument parser and rolls it back, so no
   * tokens are consumed; a key-value pair or a `**` element means a hash pattern.
   */
  private static boolean isHashPatternLookahead(@NotNull RBuilder builder) {
    boolean oldValue = builder.isHashRocketAllowed();
    try {
      builder.setHashRocketAllowed(false);

      RMarker marker = builder.mark();
      IElementType result = ASSOC_OR_ARG.parse(builder);
      // Discards the nodes and tokens consumed by the probe, so the real parse starts again from
      // the first element.
      marker.rollbackTo();
      return result == RubyElementTypes.ASSOC || result == Ruby19ElementTypes.HASH_TO_ARGS;
    }
    finally {
      // Restored in finally, so the caller's setting survives even if the probe throws.
      builder.setHashRocketAllowed(oldValue);
    }
  }

  @NotNull
  public static IElementType parsePConst(@NotNull RBuilder builder) {
    // `::Foo` yields TOP_CONST_REF and `Foo` yields CONSTANT; anything else consumes nothing and
    // returns EMPTY_INPUT.
    RMarker exprMarker = builder.mark();
    IElementType result;
    if (builder.compare(RubyTokenTypes.tCOLON3)) {
      builder.match(RubyTokenTypes.tCOLON3);
      builder.parseSingleToken(RubyTokenTypes.tCONSTANT, RubyStubElementTypes.CONSTANT);
      result = exprMarker.done(RubyElementTypes.TOP_CONST_REF);
    }
    else if (builder.compare(RubyTokenTypes.tCONSTANT)) {
      builder.match(RubyTokenTypes.tCONSTANT);
      result = exprMarker.done(RubyStubElementTypes.CONSTANT);
    }
    else {
      exprMarker.drop();
      return RubyElementTypes.EMPTY_INPUT;
    }

    // :: tCONSTANT
    while (true) {
      if (builder.compareAndEat(RubyTokenTypes.tCOLON2)) {
        // Each `::Name` wraps the node built so far, so `A::B::C` nests as
        // COLON_REFERENCE(COLON_REFERENCE(A, B), C).
        exprMarker = exprMarker.precede();
        builder.parseSingleToken(RubyTokenTypes.tCONSTANT, RubyStubElementTypes.CONSTANT);
        result = exprMarker.done(RubyStubElementTypes.COLON_REFERENCE);
        continue;
      }

      return result;
    }
  }

  @NotNull
  public static IElementType parsePValue(@NotNull RBuilder builder) {
    RMarker marker = builder.mark();
    // The marker is opened before the primitive is parsed, and the primitive is passed as the lead
    // together with a callback for the other bound, so RangeExpression can build ranges such as
    // `1..5` under that marker.
    IElementType result = RangeExpression.parseWithLead(builder, marker, parsePPrimitive(builder), () -> parsePPrimitive(builder));
    if (result != RubyElementTypes.EMPTY_INPUT) return result;

    // Tried in order after primitives: a bare identifier that binds, a `^` pinned variable, then a
    // constant.
    result = parsePVariable(builder);
    if (result != RubyElementTypes.EMPTY_INPUT) return result;

    result = parsePVarRef(builder);
    if (result != RubyElementTypes.EMPTY_INPUT) return result;

    result = parsePConst(builder);
    if (result != RubyElementTypes.EMPTY_INPUT) return result;

    return RubyElementTypes.EMPTY_INPUT;
  }

  @NotNull
  static IElementType parsePVariable(@NotNull RBuilder builder) {
    // A bare identifier in a pattern is a variable to bind, not a value to compare.
    if (builder.compare(RubyTokenTypes.tIDENTIFIER)) {
      return builder.parseSingleToken(RubyTokenTypes.tIDENTIFIER, RubyStubElementTypes.IDENTIFIER);
    }

    return RubyElementTypes.EMPTY_INPUT;
  }

  @NotNull
  static IElementType parsePVarRef(@NotNull RBuilder builder) {
    // `^name` pins an existing variable; the P_VAR_REF node is completed even if the identifier is
    // missing.
    if (builder.compare(RubyTokenTypes.tXOR)) {
      RMarker marker = builder.mark();
      builder.match(RubyTokenTypes.tXOR);
      builder.parseSingleToken(RubyTokenTypes.tIDENTIFIER, RubyStubElementTypes.IDENTIFIER);
      return marker.done(RubyElementTypes.P_VAR_REF);
    }

    return RubyElementTypes.EMPTY_INPUT;
  }

  /**
   * grammar:
   * <darkgreen>
   *    p_primitive       : literals
   *                       | strings
   *                       | regexp
   *                       | words
   *                       | symbols
   *                       | heredoc
   *                       | keyword_variable
   *                       | lambda
   * </darkgreen>
   */
  @NotNull
  public static IElementType parsePPrimitive(@NotNull RBuilder builder) {
    // Quick exit when the token cannot begin a primary expression, so none of the sub-parsers are
    // tried.
    if (!builder.compare(FirstLastTokensBNF.tPRIMARY_FIRST_TOKEN)) return RubyElementTypes.EMPTY_INPUT;

    if (builder.compare(FirstLastTokensBNF.tLITERAL_FIRST_TOKEN)) return LITERAL.parse(builder);

    if (builder.compare(TokenBNF.tSTRINGS_BEGINNINGS)) return Strings.parse(builder);

    if (builder.compare(TokenBNF.tREGEXP_BEGINNINGS)) return Regexp.parse(builder);

    if (builder.compare(TokenBNF.tWORDS_BEGINNINGS)) return Words.parse(builder);

    if (builder.compare(TokenBNF.tSYMBOLS_BEGINNINGS)) return Symbols.parse(builder);

    if (builder.compare(RubyTokenTypes.tHEREDOC_ID)) {
      return builder.parseSingleToken(RubyTokenTypes.tHEREDOC_ID, RubyElementTypes.HEREDOC_ID);
    }

    if (builder.compare(TokenBNF.kPSEUDO_CONSTANTS)) {
      return builder.parseSingleToken(TokenBNF.kPSEUDO_CONSTANTS, RubyElementTypes.PSEUDO_CONSTANT);
    }

    if (builder.compare(Ruby19TokenTypes.tARROW)) {
      // lambda
      return LAMBDA.parse(builder);
    }

    return RubyElementTypes.EMPTY_INPUT;
  }

  /**
   * A missing pattern is reported but parsing goes on, so a guard can still be parsed; for
   * example, `in [x, y] if x > y` yields P_IF_GUARD wrapping the array pattern and the condition.
   */
  public static void parsePTopExpr(RBuilder builder) {
    RMarker modMarker = builder.mark();
    IElementType result = parsePTopExprBody(builder);
    if (result == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.expected(RBundle.message("parsing.pattern")));
    }

    if (builder.compare(IF_UNLESS_MOD)) {
      // Read before advanceLexer consumes the modifier token.
      boolean isIf = builder.compare(RubyTokenTypes.kIF_MOD);
      builder.advanceLexer();
      // Newlines right after the modifier are skipped before the condition.
      builder.passEOLs();
      Condition.parse(builder);
      modMarker.done(isIf ? RubyElementTypes.P_IF_GUARD : RubyElementTypes.P_UNLESS_GUARD);
    }
    else {
      modMarker.drop();
    }
  }

  /**
   * Parses one element of a pattern list; its flags build up across the calls for one list, so
   * each list needs its own instance.
   */
  static class PatternListParsingMethod extends F_ARGS.ParsingMethodWithErrors {
    protected final boolean isHash;
    protected boolean restArgsSeen = false;
    protected boolean restNamedArgsSeen = false;

    protected PatternListParsingMethod(boolean hash) {
      this.isHash = hash;
    }

    @Override
    public final @NotNull IElementType parseInner(RBuilder builder) {
      // Any element after a `**` rest gets an error message, since that rest must come last.
      if (restNamedArgsSeen) {
        setErrorMessage(ErrorMsg.expected(RBundle.message("parsing.block.arg.or.end")));
      }

      if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
        // `**` in an array list is flagged but still parsed as HASH_TO_ARGS, so the tree keeps its
        // shape.
        if (!isHash) {
          setErrorMessage(RBundle.message("parsing.error.hash.variables.in.array"));
        }
        restNamedArgsSeen = true;

        RMarker starMarker = builder.mark();
        builder.match(Ruby19TokenTypes.tDOUBLE_STAR);
        parsePVariable(builder);

        return starMarker.done(Ruby19ElementTypes.HASH_TO_ARGS);
      }

      if (builder.compare(RubyTokenTypes.tSTAR)) {
        if (isHash) {
          setErrorMessage(RBundle.message("parsing.error.array.variables.in.hash"));
        }
        // A second splat in the same list is flagged, because only one rest element is allowed.
        if (restArgsSeen) {
          setErrorMessage(RBundle.message("parsing.error.rest.one"));
        }
        restArgsSeen = true;

        RMarker starMarker = builder.mark();
        builder.match(RubyTokenTypes.tSTAR);
        parsePVariable(builder);

        return starMarker.done(RubyElementTypes.ARRAY_TO_ARGS);
      }

      RMarker marker = builder.mark();

      IElementType result = parsePExpr(builder);
      if (result == RubyElementTypes.EMPTY_INPUT) {
        marker.drop();
        return result;
      }

      // hash pattern
      if (isHash && !ASSOC_OR_ARG.isPossibleHashKey(builder, result)) {
        // Expected argument of hash style here, like 'key: value'
        setErrorMessage(RBundle.message("parsing.error.array.variables.in.hash"));
        // In hash mode an element that cannot be a key is flagged and returned bare, without an
        // ASSOC wrapper.
        marker.drop();
        return result;
      }

      // A trailing `=` is consumed and flagged, so the list can go on past it.
      if (builder.compareAndEat(RubyTokenTypes.tASSGN)) {
        setErrorMessage(RBundle.message("parsing.error.predefined.not.applicable"));
        marker.drop();
        return result;
      }

      /*
      parse key-value
       */
      if (builder.compareAndEat(RubyTokenTypes.tCOLON)) {
        // A `key:` element in an array list is flagged but still built as an ASSOC.
        if (!isHash) {
          setErrorMessage(RBundle.message("parsing.error.hash.variables.in.array"));
        }
        marker.done(Ruby19ElementTypes.ASSOC_KEY);
        RMarker assocMarker = marker.precede();
        // The value may be empty, as in `{name:}`, which still yields an ASSOC.
        parsePExpr(builder);
        return assocMarker.done(RubyElementTypes.ASSOC);
      }

      // In hash mode a key with no colon after it gets an expected-colon error and is returned
      // bare.
      if (isHash) {
        builder.error(ErrorMsg.expected(RubyTokenTypes.tCOLON));
      }

      marker.drop();
      return result;
    }
  }

}
