/*
 * Parses the argument list of a method call into a LIST_OF_EXPRESSIONS node, or rolls back and
 * returns EMPTY_INPUT when no argument is found. The first argument is parsed as a command or an
 * ordinary expression, and a command call or do-block call in that position forms the whole list
 * on its own. Otherwise a following hash pair is completed from that argument, and the remaining
 * comma-separated items go through a stateful ParsingMethod. That method handles "&", "*" and "**"
 * arguments and stops taking items once a block argument or a do-block call has been seen.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs.ASSOC_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators.BLOCK_CALL;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class CALL_ARGS implements RubyTokenTypes {

    @NotNull
    public static IElementType parse(@NotNull RBuilder builder) {
       // Without named arguments, only a following "=>" (when the builder allows hash rockets) can
       // turn the first argument into a hash pair.
       return parse(builder, false);
    }

    @NotNull
    public static IElementType parse(@NotNull RBuilder builder, boolean allowNamedArgs) {
        if (!builder.compare(FirstLastTokensBNF.tCALL_ARG_FIRST_TOKEN)) {
            return RubyElementTypes.EMPTY_INPUT;
        }
        RMarker statementMarker = builder.mark();

        // Whether a do-block call may follow is a builder flag; COMMAND.parseWithLeadARG clears it
        // while parsing its arguments, so there the COMMAND_OR_ARG branch is taken.
        IElementType result = builder.acceptDoBlockCall()
                ? COMMAND_CALL_OR_ARG.parse(builder)
                : COMMAND_OR_ARG.parse(builder);
        // A command call or do-block call takes everything after it, so the list holds just that
        // one item and no comma handling follows.
        if (result == RubyElementTypes.COMMAND_CALL || result == RubyStubElementTypes.DO_BLOCK_CALL) {
            statementMarker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
            return RubyElementTypes.LIST_OF_EXPRESSIONS;
        }

        // A fresh instance is made on each call, so its flags track only this argument list.
        ParsingMethod parser = new ParsingMethod() {
            private boolean starSeen;
            private boolean amperSeen;
            private boolean blockCallSeen;

            @NotNull
            public IElementType parse(RBuilder builder) {
                // Once a "&" argument or a do-block call has been parsed, every further item
                // returns EMPTY_INPUT, which ends the list.
                if (!amperSeen && !blockCallSeen) {
                    if (builder.compare(tAMPER)) {
                        amperSeen = true;
                        return parseBlockToArg(builder);
                    } else if (builder.compare(tSTAR) && (!builder.isRuby18enabled() || !starSeen)) {
                        starSeen = true;
                        return parseArrayToArguments(builder);
                    } else if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
                        return parseHashToArguments(builder);
                    }

                    // The marker is opened before the item so the command parsers can use it as
                    // the start of a call node; a hash pair needs no wrapper, so it is dropped.
                    RMarker marker = builder.mark();
                    IElementType result = ASSOC_OR_ARG.parse(builder);
                    if (result == RubyElementTypes.ASSOC) {
                        marker.drop();
                        return result;
                    }

                    result = builder.acceptDoBlockCall()
                            ? COMMAND_CALL_OR_ARG.parseWithLeadARG(builder, marker, result)
                            : COMMAND_OR_ARG.parseWithLeadArg(builder, marker, result);
                    if (result == RubyStubElementTypes.DO_BLOCK_CALL) {
                        blockCallSeen = true;
                    }
                    return result;
                } else {
                    return RubyElementTypes.EMPTY_INPUT;
                }
            }
        };
        // EMPTY_INPUT here means COMMAND_OR_ARG consumed nothing, so every item, including the
        // first, is left to the item parser.
        if (result != RubyElementTypes.EMPTY_INPUT) {
            // If the first argument is the key of a hash pair, precede() opens an outer marker at
            // the same start, the old marker closes the pair and the new one later closes the
            // whole list.
            if ((builder.compare(tASSOC) && builder.isHashRocketAllowed()) ||
                    (allowNamedArgs && ASSOC_OR_ARG.isPossibleHashKey(builder, result))) {
                RMarker prev = statementMarker.precede();
                ASSOC_OR_ARG.parseWithLeadArg(builder, statementMarker, result);
                statementMarker = prev;
            }
            // Both branches close the same node; the comma branch first parses the remaining items
            // with result as the already-parsed lead item.
            if (builder.compare(tCOMMA)) {
                ListParsingUtil.parseCommaDelimitedExpressionWithLeadExpr(builder, result, parser, null, false);
                return statementMarker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
            } else {
                return statementMarker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
            }

        } else {
            int quantity = ListParsingUtil.parseCommaDelimitedExpressions(builder, parser, null,
                    !builder.isRuby18enabled());
            // Zero items means nothing matched, so the marker is rolled back and the caller sees
            // EMPTY_INPUT.
            if (quantity == 0) {
                statementMarker.rollbackTo();
                return RubyElementTypes.EMPTY_INPUT;
            }
            return statementMarker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
        }
    }

    /**
     * Builds ARRAY_TO_ARGS for "*expr", where the expression may carry a do-block when the builder
     * allows one; a missing expression only adds an error.
     */
    public static IElementType parseArrayToArguments(RBuilder builder) {
        RMarker marker = builder.mark();
        builder.match(tSTAR);
        RMarker possibleBlockCall = builder.mark();
        IElementType argResult = ARG.parse(builder);
        possiblyParseBlockCall(builder, possibleBlockCall, argResult);
        marker.done(RubyElementTypes.ARRAY_TO_ARGS);
        return RubyElementTypes.ARRAY_TO_ARGS;
    }

    /**
     * Same as parseArrayToArguments, but for "**expr" and producing HASH_TO_ARGS.
     */
    public static IElementType parseHashToArguments(@NotNull RBuilder builder) {
        RMarker marker = builder.mark();
        builder.match(Ruby19TokenTypes.tDOUBLE_STAR);
        RMarker possibleBlockCall = builder.mark();
        IElementType argResult = ARG.parse(builder);
        possiblyParseBlockCall(builder, possibleBlockCall, argResult);
        return marker.done(Ruby19ElementTypes.HASH_TO_ARGS);
    }

    /**
     * possibleBlockCall is opened before the argument, so a following do-block can wrap argument
     * and block in one node; in the other branches it is dropped.
     */
    private static void possiblyParseBlockCall(@NotNull RBuilder builder, @NotNull RMarker possibleBlockCall, @NotNull IElementType argResult) {
        if (argResult == RubyElementTypes.EMPTY_INPUT) {
            possibleBlockCall.drop();
            builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
        } else if (builder.acceptDoBlockCall()) {
            BLOCK_CALL.parseWithLeadCOMMAND_OR_OPERATION(builder, possibleBlockCall, argResult);
        } else {
            possibleBlockCall.drop();
        }
    }

    /**
     * Builds ARG_TO_BLOCK for "&expr"; a missing expression only adds an error, and the node is
     * still built.
     */
    public static IElementType parseBlockToArg(RBuilder builder) {
        RMarker marker = builder.mark();
        builder.match(tAMPER);
        if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
            builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
        }
        marker.done(RubyElementTypes.ARG_TO_BLOCK);
        return RubyElementTypes.ARG_TO_BLOCK;
    }
}
