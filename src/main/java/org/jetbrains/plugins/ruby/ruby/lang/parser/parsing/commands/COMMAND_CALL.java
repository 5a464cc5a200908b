/*
 * Parses a command call: return, break or next with arguments, a command, or a command followed by
 * a do-block, which is then continued as an expression. Each path either builds nodes and returns
 * their type, or rolls back and returns EMPTY_INPUT. parseWithLeadARG lets a caller that has
 * already parsed an ARG finish the same choice.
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
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Break;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Next;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Return;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators.BLOCK_COMMAND;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class COMMAND_CALL implements RubyTokenTypes {

    @NotNull
    public static IElementType parse(RBuilder builder) {
        if (!builder.compare(FirstLastTokensBNF.tCOMMAND_CALL_FIRST_TOKENS)) return RubyElementTypes.EMPTY_INPUT;

        IElementType result;
        // return, break and next each report their own statement type whatever their parser
        // returned; when they find no arguments, parsing falls through to the general command
        // path.
        if (builder.compare(kRETURN)) {
            result = Return.parseWithCallArgs(builder);
            if (result != RubyElementTypes.EMPTY_INPUT) {
                return RubyElementTypes.RETURN_STATEMENT;
            }
        }
        if (builder.compare(kBREAK)) {
            result = Break.parseWithCallArgs(builder);
            if (result != RubyElementTypes.EMPTY_INPUT) {
                return RubyElementTypes.BREAK_STATEMENT;
            }
        }
        if (builder.compare(kNEXT)) {
            result = Next.parseWithCallArgs(builder);
            if (result != RubyElementTypes.EMPTY_INPUT) {
                return RubyElementTypes.NEXT_STATEMENT;
            }
        }

        // Java evaluates arguments left to right, so the marker is taken before COMMAND_OR_ARG
        // consumes tokens and spans the lead item.
        return parseWithLeadCOMMAND_OR_OPERATION(builder, builder.mark(), COMMAND_OR_ARG.parse(builder));
    }

    private static IElementType parseWithLeadCOMMAND_OR_OPERATION(RBuilder builder, RMarker marker, IElementType result) {
        // A result in ITERATOR_OBJECTS followed by "do" becomes a block command; the preceding
        // marker lets ARG.parseWithLeadPRIMARY treat it as a primary and parse whatever continues
        // after it.
        if (LexicalBNF.ITERATOR_OBJECTS.contains(result) && builder.compare(kDO)) {
            return ARG.parseWithLeadPRIMARY(
                    builder,
                    marker.precede(),
                    BLOCK_COMMAND.parseWithLeadCOMMAND_OR_OPERATION(builder, marker, result));
        } else if (LexicalBNF.COMMANDS.contains(result)
                || result == RubyStubElementTypes.DO_BLOCK_CALL
                || result == RubyStubElementTypes.BRACE_BLOCK_CALL ) {
            // Commands and block calls are already built nodes, so only the spare marker is
            // dropped.
            marker.drop();
            return result;
        } else {
            // Anything else is not a command call, so the lead item is unparsed.
            marker.rollbackTo();
            return RubyElementTypes.EMPTY_INPUT;
        }
    }

    /**
     * Makes the same do-block check for a caller-supplied ARG; otherwise COMMAND.parseWithLeadARG
     * tries to extend the ARG with call arguments, and its result decides the outcome above.
     */
    public static IElementType parseWithLeadARG(RBuilder builder, RMarker marker, IElementType argResult) {
        if (LexicalBNF.ITERATOR_OBJECTS.contains(argResult) && builder.compare(kDO)) {
            return ARG.parseWithLeadPRIMARY(
                    builder,
                    marker.precede(),
                    BLOCK_COMMAND.parseWithLeadCOMMAND_OR_OPERATION(builder, marker, argResult));
        } else {
            return parseWithLeadCOMMAND_OR_OPERATION(
                    builder,
                    marker.precede(),
                    COMMAND.parseWithLeadARG(builder, marker, argResult));
        }
    }

}
