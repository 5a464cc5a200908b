/*
 * Parses a Ruby primary expression. parse picks the form from the current token through
 * parseFirst, and each branch there hands over to a dedicated parser or builds a single-token
 * node. parsePostfix then keeps wrapping that result in reference, call, index and brace-block
 * nodes, reusing one marker that was set before the primary. EMPTY_INPUT signals that nothing was
 * parsed, and parse then rolls its marker back. The builder's do-block-call flag is saved, set to
 * true and restored around grouped statements and parenthesized arguments, so calls with do blocks
 * are accepted inside them whatever the enclosing context set.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.STMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.BooleanExpression;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.DefinedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs.ASSOCS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.Array;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.LITERAL;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.OPERATION;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.REFS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.VARIABLE;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Regexp;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Strings;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Symbols;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Words;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.BRACE_BLOCK;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Begin;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Break;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Case;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.For;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.If;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Next;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Return;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Unless;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Until;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.While;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Yield;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.ClassDefinition;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.Module;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.Method;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.ruby19.LAMBDA;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * primary : literal | strings | xstring | regexp | words | symbols | var_ref | backref | tFID
 *         | tCOLON3 tCONSTANT | '(' compstmt ')' | '[' aref_args ']' | '{' assoc_list '}'
 *         | kRETURN | kBREAK | kNEXT | kREDO | kRETRY | kYIELD ['(' call_args ')'] | kDEFINED '(' expr ')'
 *         | lambda | if | unless | while | until | case | for | begin | class | module | def
 *         | primary ('.' | '&.' | '::') operation2 [paren_args]
 *         | primary '::' tCONSTANT
 *         | operation paren_args
 *         | primary '[' aref_args ']'
 *         | primary brace_block
 */
public class PRIMARY implements Ruby19TokenTypes {

  /**
   * What a brace block may be given to.
   */
  private static final TokenSet BLOCK_RECEIVERS = TokenSet.create(
    RubyElementTypes.IDENTIFIER, RubyElementTypes.FID, RubyStubElementTypes.CONSTANT, RubyStubElementTypes.DOT_REFERENCE,
    RubyStubElementTypes.COLON_REFERENCE, RubyStubElementTypes.CALL, RubyElementTypes.SUPER, RubyElementTypes.FUNCTION_CALL,
    RubyElementTypes.YIELD_CALL, Ruby19ElementTypes.LAMBDA_CALL);

  /**
   * What may be called with arguments in parentheses right after it.
   */
  private static final TokenSet CALLABLE = TokenSet.create(
    RubyElementTypes.IDENTIFIER, RubyElementTypes.FID, RubyStubElementTypes.CONSTANT, RubyStubElementTypes.DOT_REFERENCE,
    RubyStubElementTypes.COLON_REFERENCE);

  /**
   * These are the stoppers for the scope around a group's statements. Error recovery inside the
   * group leaves the ")" for parseGroupedExpression to match.
   */
  private static final TokenSet RPAREN = TokenSet.create(tRPAREN);

  @NotNull
  public static IElementType parse(final RBuilder builder) {
    // This only counts calls for printDebugStats when the debug property is set.
    if (builder.isDEBUG()) builder.PRIMARY();
    // A beginless range such as "..5" becomes a RANGE_EXPRESSION that covers the operator and the
    // BooleanExpression after it. The node is built even when that expression is missing.
    if (builder.compare(TokenBNF.tBEGINLESS_RANGE_TOKENS)) {
      final RMarker marker = builder.mark();
      builder.advanceLexer();
      if (BooleanExpression.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      return marker.done(RubyElementTypes.RANGE_EXPRESSION);
    }
    // When the token cannot start a primary, this returns early without making a marker.
    if (!builder.compare(FirstLastTokensBNF.tPRIMARY_FIRST_TOKEN)) {
      return RubyElementTypes.EMPTY_INPUT;
    }
    final RMarker marker = builder.mark();
    final IElementType result = parseFirst(builder);
    if (result == RubyElementTypes.EMPTY_INPUT) {
      // The rollback drops the marker and restores the position that parseFirst started from.
      marker.rollbackTo();
      return result;
    }
    // The marker set before the first part becomes the left end of every postfix node.
    return parsePostfix(builder, marker, result);
  }

  @NotNull
  private static IElementType parseFirst(final RBuilder builder) {
    // The first matching test wins, so a token found in more than one set goes to the earlier
    // parser.
    if (builder.compare(FirstLastTokensBNF.tLITERAL_FIRST_TOKEN)) return LITERAL.parse(builder);
    if (builder.compare(TokenBNF.tSTRINGS_BEGINNINGS)) return Strings.parse(builder);
    if (builder.compare(TokenBNF.tREGEXP_BEGINNINGS)) return Regexp.parse(builder);
    if (builder.compare(TokenBNF.tWORDS_BEGINNINGS)) return Words.parse(builder);
    if (builder.compare(TokenBNF.tSYMBOLS_BEGINNINGS)) return Symbols.parse(builder);
    if (builder.compare(tHEREDOC_ID)) return builder.parseSingleToken(tHEREDOC_ID, RubyElementTypes.HEREDOC_ID);
    if (builder.compare(tONE_CHARACTER_STRING)) {
      return builder.parseSingleToken(tONE_CHARACTER_STRING, Ruby19ElementTypes.ONE_CHARACTER_STRING);
    }
    if (builder.compare(TokenBNF.tREFS)) return REFS.parse(builder);
    if (builder.compare(tFID)) return builder.parseSingleToken(tFID, RubyElementTypes.FID);
    // lookAheadIs peeks one token ahead without consuming it, so only "super(" enters this branch.
    if (builder.compare(kSUPER) && lookAheadIs(builder, tfLPAREN)) {
      // "super(args)" takes its arguments as a call's in parentheses: "super({ a: 1 }.merge(b))"
      final RMarker marker = builder.mark();
      builder.advanceLexer();
      parseParenArgs(builder);
      marker.done(RubyStubElementTypes.CALL);
      // The inner node is CALL, but FUNCTION_CALL is returned. That type is in BLOCK_RECEIVERS and
      // not in CALLABLE, so "super(a) { }" takes a block while a second "(" does not start another
      // call.
      return RubyElementTypes.FUNCTION_CALL;
    }
    if (builder.compare(TokenBNF.tVARIABLES)) return VARIABLE.parse(builder);
    if (builder.compare(tCOLON3)) return parseTopConstant(builder);
    if (builder.compare(TokenBNF.tLPARENS)) return parseGroupedExpression(builder);
    if (builder.compare(tLBRACK)) return Array.parse(builder);
    // The opening brace type is passed on because this branch accepts both brace tokens.
    if (builder.compare(tLBRACE) || builder.compare(tfLBRACE)) return ASSOCS.parse(builder, builder.getTokenType());
    if (builder.compare(tARROW)) return LAMBDA.parse(builder);
    if (builder.compare(kDEFINED)) return DefinedExpression.parse(builder);
    if (builder.compare(kNOT)) {
      // "not(x)" where an argument stands
      final RMarker marker = builder.mark();
      builder.advanceLexer();
      // "not" counts as a primary only before a paren. Otherwise the rollback and EMPTY_INPUT make
      // parse roll back too, and nothing is consumed.
      if (!builder.compare(TokenBNF.tLPARENS)) {
        marker.rollbackTo();
        return RubyElementTypes.EMPTY_INPUT;
      }
      parseGroupedExpression(builder);
      return marker.done(RubyElementTypes.BOOL_NEGATIVE_EXPRESSION);
    }

    if (builder.compare(kCLASS)) return ClassDefinition.parse(builder);
    if (builder.compare(kMODULE)) return Module.parse(builder);
    if (builder.compare(kDEF)) return Method.parse(builder);
    if (builder.compare(kIF)) return If.parse(builder);
    if (builder.compare(kUNLESS)) return Unless.parse(builder);
    if (builder.compare(kWHILE)) return While.parse(builder);
    if (builder.compare(kUNTIL)) return Until.parse(builder);
    if (builder.compare(kCASE)) return Case.parse(builder);
    if (builder.compare(kFOR)) return For.parse(builder);
    if (builder.compare(kBEGIN)) return Begin.parse(builder);
    if (builder.compare(kYIELD)) return Yield.parse(builder);

    if (builder.compare(kRETURN)) {
      // When STMT.isJumpWithModifier holds, or when parseWithCallArgs finds nothing, the bare
      // keyword becomes a single-token RETURN_STATEMENT. The same rule holds for break and next
      // below.
      final IElementType result = STMT.isJumpWithModifier(builder) ? RubyElementTypes.EMPTY_INPUT : Return.parseWithCallArgs(builder);
      return result != RubyElementTypes.EMPTY_INPUT ? result : builder.parseSingleToken(kRETURN, RubyElementTypes.RETURN_STATEMENT);
    }
    if (builder.compare(kBREAK)) {
      final IElementType result = STMT.isJumpWithModifier(builder) ? RubyElementTypes.EMPTY_INPUT : Break.parseWithCallArgs(builder);
      return result != RubyElementTypes.EMPTY_INPUT ? result : builder.parseSingleToken(kBREAK, RubyElementTypes.BREAK_STATEMENT);
    }
    if (builder.compare(kNEXT)) {
      final IElementType result = STMT.isJumpWithModifier(builder) ? RubyElementTypes.EMPTY_INPUT : Next.parseWithCallArgs(builder);
      return result != RubyElementTypes.EMPTY_INPUT ? result : builder.parseSingleToken(kNEXT, RubyElementTypes.NEXT_STATEMENT);
    }
    if (builder.compare(kREDO)) return builder.parseSingleToken(kREDO, RubyElementTypes.REDO_STATEMENT);
    if (builder.compare(kRETRY)) return builder.parseSingleToken(kRETRY, RubyElementTypes.RETRY_STATEMENT);
    // No form matched, and nothing was consumed.
    return RubyElementTypes.EMPTY_INPUT;
  }

  private static boolean lookAheadIs(final RBuilder builder, final IElementType type) {
    final RMarker marker = builder.mark();
    builder.advanceLexer();
    final boolean result = builder.compare(type);
    marker.rollbackTo();
    return result;
  }

  /**
   * tCOLON3 (tCONSTANT | operation)
   */
  @NotNull
  private static IElementType parseTopConstant(final RBuilder builder) {
    final RMarker marker = builder.mark();
    builder.match(tCOLON3);
    // "::" may be followed by a constant or an identifier. When neither is there, the error is
    // marked, and TOP_CONST_REF still closes around the "::" alone.
    if (builder.parseSingleToken(tCONSTANT, RubyStubElementTypes.CONSTANT) == null &&
        builder.parseSingleToken(tIDENTIFIER, RubyElementTypes.IDENTIFIER) == null) {
      builder.error(ErrorMsg.expected(tCONSTANT));
    }
    return marker.done(RubyElementTypes.TOP_CONST_REF);
  }

  /**
   * '(' compstmt ')'; empty parentheses make an empty group.
   */
  @NotNull
  public static IElementType parseGroupedExpression(final RBuilder builder) {
    final RMarker marker = builder.mark();
    // The opening paren is consumed without a check, so callers must check for it first, as
    // parseFirst and Method.parse do.
    builder.advanceLexer();
    builder.passEOLs();
    // For "()", no scope and no COMPOUND_STATEMENT are made: the GROUPED_EXPRESSION holds only the
    // two parens.
    if (!builder.compare(tRPAREN)) {
      builder.startScope(RPAREN);
      final RMarker statements = builder.mark();
      final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
      builder.setAcceptDoBlockCall(true);
      STMT.parse(builder);
      // The flag is restored before the further statements are parsed, so only the first statement
      // sees it set to true.
      builder.setAcceptDoBlockCall(acceptDoBlockCall);
      // && binds tighter than ||. Further statements are parsed after a ";", or after a line end
      // that is not followed by ")". "(a\n b)" reads b. For "(a\n)", matchIgnoreEOL skips the line
      // end instead.
      if (builder.compareIgnoreEOL(tSEMICOLON) || builder.compare(tEOL) && !builder.compareIgnoreEOL(tRPAREN)) {
        COMPSTMT.parseSTMTS(builder, RPAREN);
      }
      statements.done(RubyElementTypes.COMPOUND_STATEMENT);
      builder.finishScope();
    }
    builder.matchIgnoreEOL(tRPAREN);
    return marker.done(RubyElementTypes.GROUPED_EXPRESSION);
  }

  /**
   * Arguments in parentheses may hold calls with do blocks, even inside command arguments.
   */
  private static void parseParenArgs(final RBuilder builder) {
    final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
    // The finally block restores the caller's flag even if argument parsing throws.
    try {
      builder.setAcceptDoBlockCall(true);
      PAREN_ARGS.parse(builder);
    }
    finally {
      builder.setAcceptDoBlockCall(acceptDoBlockCall);
    }
  }

  /**
   * Method calls, references, indexing and brace blocks after a primary. The marker was set
   * before the primary and is closed around each of them in turn.
   */
  @NotNull
  public static IElementType parsePostfix(final RBuilder builder, RMarker marker, IElementType result) {
    // Each pass closes the marker around everything parsed so far, then puts a new marker before
    // that node. "a.b(1)" first becomes DOT_REFERENCE for "a.b", then CALL around it and "(1)".
    while (true) {
      // a call chain may go on at the start of the next line: "list\n  .map { ... }"
      if (builder.compare(tEOL) && (builder.compareIgnoreEOL(tDOT) || builder.compareIgnoreEOL(tDOTQ))) {
        builder.passEOLs();
      }
      if (builder.compare(tDOT) || builder.compare(tDOTQ) || builder.compare(tCOLON2)) {
        // The colon test is taken before advancing, because the operator token is consumed next.
        final boolean colon = builder.compare(tCOLON2);
        builder.advanceLexer();
        builder.passEOLs();
        // Only "." and "&." can be followed by a paren, as in "f.(x)", which becomes LAMBDA_CALL.
        if (!colon && builder.compare(TokenBNF.tLPARENS)) {
          // a.(args) calls a lambda
          PAREN_ARGS.parse(builder);
          result = marker.done(Ruby19ElementTypes.LAMBDA_CALL);
        }
        else {
          // "A::B" puts a CONSTANT under COLON_REFERENCE. Other names go through OPERATION.parse2,
          // then through any fname token as IDENTIFIER. When all fail, an error is marked and the
          // reference is still closed.
          if (colon && builder.compare(tCONSTANT)) {
            builder.parseSingleToken(tCONSTANT, RubyStubElementTypes.CONSTANT);
          }
          else if (OPERATION.parse2(builder) == RubyElementTypes.EMPTY_INPUT &&
                   builder.parseSingleToken(TokenBNF.tFNAME, RubyElementTypes.IDENTIFIER) == null) {
            builder.error(ErrorMsg.expected(RBundle.message("parsing.operation")));
          }
          result = marker.done(colon ? RubyStubElementTypes.COLON_REFERENCE : RubyStubElementTypes.DOT_REFERENCE);
        }
      }
      else if (builder.compare(tfLPAREN) && CALLABLE.contains(result)) {
        parseParenArgs(builder);
        result = marker.done(RubyStubElementTypes.CALL);
      }
      else if (builder.compare(tfLBRACK)) {
        // Line ends after "[" are passed here, and matchIgnoreEOL passes those before "]".
        builder.advanceLexer();
        builder.passEOLs();
        AREF_ARGS.parse(builder);
        builder.matchIgnoreEOL(tRBRACK);
        result = marker.done(RubyStubElementTypes.ARRAY_REFERENCE);
      }
      else if (builder.compare(tLBRACE) && BLOCK_RECEIVERS.contains(result)) {
        BRACE_BLOCK.parse(builder);
        result = marker.done(RubyStubElementTypes.BRACE_BLOCK_CALL);
      }
      else {
        // The new marker made by the last pass was not used, so it is dropped.
        marker.drop();
        return result;
      }
      marker = marker.precede();
    }
  }
}
