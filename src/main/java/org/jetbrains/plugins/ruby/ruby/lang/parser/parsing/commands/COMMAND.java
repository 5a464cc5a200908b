/*
 * Parses a command: a callee expression followed directly by call arguments, with "yield" and
 * "super" tried first by their own parsers. On success the callee and arguments form a CALL node,
 * wrapped in a BRACE_BLOCK_CALL when a "{" block follows. On failure the builder is rolled back to
 * where the callee started and EMPTY_INPUT is returned.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Super;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Yield;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class COMMAND implements RubyTokenTypes {

    @NotNull
    public static IElementType parse(RBuilder builder) {
        if (!builder.compare(FirstLastTokensBNF.tCOMMAND_FIRST_TOKENS)) return RubyElementTypes.EMPTY_INPUT;

        IElementType result;
        // If yield or super finds no command arguments, the same token is parsed again below as a
        // plain ARG.
        if (builder.compare(kYIELD)) {
            result = Yield.parseWithCommandArgs(builder);
            if (result != RubyElementTypes.EMPTY_INPUT) {
                return result;
            }
        }
        if (builder.compare(kSUPER)) {
            result = Super.parseWithCommandArgs(builder);
            if (result != RubyElementTypes.EMPTY_INPUT) {
                return result;
            }
        }

        RMarker marker = builder.mark();
        IElementType argResult = ARG.parse(builder);

        return parseWithLeadARG(builder, marker, argResult);
    }

    @NotNull
    public static IElementType parseWithLeadARG(RBuilder builder, RMarker marker, IElementType result) {
        // Only callee types in COMMAND_OBJECTS can take arguments; for any other result the ARG
        // already parsed is rolled back too.
        if (LexicalBNF.COMMAND_OBJECTS.contains(result)) {
            IElementType callArgsResult;
            // Do-blocks are turned off while the arguments are parsed, so a "do" after them is
            // left for an enclosing rule; the finally restores the flag even when parsing throws.
            boolean oldAcceptDoBlock = builder.acceptDoBlockCall();
            try {
                builder.setAcceptDoBlockCall(false);
                // true allows named-argument keys in the list.
                callArgsResult = CALL_ARGS.parse(builder, true);
            } finally {
                builder.setAcceptDoBlockCall(oldAcceptDoBlock);
            }
            if (callArgsResult != RubyElementTypes.EMPTY_INPUT) {
                marker.done(RubyStubElementTypes.CALL);
                // The marker is already closed as CALL; precede() opens a wrapper at the same
                // start, so the CALL and its brace block become one BRACE_BLOCK_CALL.
                if (builder.compare(tLBRACE)) {
                    marker = marker.precede();
                    BRACE_BLOCK.parse(builder);
                    return marker.done(RubyStubElementTypes.BRACE_BLOCK_CALL);
                }

                // Without a brace block the node stays CALL, but COMMAND_CALL is returned, a value
                // that CALL_ARGS tests for.
                return RubyElementTypes.COMMAND_CALL;
            }
        }

        marker.rollbackTo();
        return RubyElementTypes.EMPTY_INPUT;
    }
}
