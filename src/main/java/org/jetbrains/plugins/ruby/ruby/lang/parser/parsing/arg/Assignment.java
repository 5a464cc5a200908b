/*
 * Parses a Ruby assignment-level expression. A range expression is parsed first under a marker. If
 * its type is in the left-hand-side set and '=' or a compound assignment operator follows, the
 * right side is parsed and the marker is closed as an assignment or self-assignment node.
 * Otherwise the same marker and type go on to ternary parsing. parse opens the marker itself,
 * while parseWithLeadRANGE serves callers that already parsed the lead expression.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.COMMAND_CALL_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * rule    : lhs '=' ( ( command_call_expression | ARG ) ( do_block_call )? | assignment_modifier )
 * | super tASSGN ARG
 * | variable tASSGN ARG
 * | variable tASSGN command_call+
 * <p/>
 * -----------------------------------
 * <p/>
 * options : PRIMARY
 * | PRIMARY tASSGN ( ( command_call_expression | ARG ) ( do_block_call )? | assignment_modifier )
 * | PRIMARY OP_ASGN ( command_call_expression | ARG )
 * | ARG tBDOT2 ARG
 * | ARG tTDOT ARG
 * | '!' ARG
 * | '~' ARG
 */

class Assignment implements RubyTokenTypes {

    @NotNull
    public static IElementType parse(RBuilder builder) {
        RMarker mark = builder.mark();
        IElementType prime = RangeExpression.parse(builder);
        return parseWithLeadRANGE(builder, mark, prime);
    }

    public static IElementType parseWithLeadRANGE(RBuilder builder, RMarker mark, IElementType prime) {
        if (prime == RubyElementTypes.EMPTY_INPUT) {
            // Dropping the unused marker leaves no empty node in the tree.
            mark.drop();
            return RubyElementTypes.EMPTY_INPUT;
        } else if (LexicalBNF.LHS.contains(prime) && builder.compareAndEat(tASSGN)) {
            // Line breaks after '=' are skipped so the right side may start on the next line.
            builder.passEOLs();
            // A command call is allowed on the right only when the builder accepts do-block calls;
            // otherwise just an ARG is parsed.
            if (builder.acceptDoBlockCall()) {
                if (COMMAND_CALL_OR_ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
                    // The error is recorded but the assignment node is still completed below, so
                    // the tree keeps its shape.
                    builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
                }
            } else {
                if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
                    builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
                }
            }
            mark.done(RubyStubElementTypes.ASSIGNMENT_EXPRESSION);
            return RubyStubElementTypes.ASSIGNMENT_EXPRESSION;
        } else if (LexicalBNF.LHS.contains(prime) && builder.compareAndEat(TokenBNF.tOP_ASGNS)) {
            builder.passEOLs();
            // Unlike plain '=', this branch always allows a command call, whatever the do-block
            // setting.
            if (COMMAND_CALL_OR_ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
                builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
            }
            return mark.done(RubyElementTypes.SELF_ASSIGNMENT_EXPRESSION);
        }

        // The marker stays open and is handed on, so a ternary or lower rule can wrap the lead
        // expression.
        return TernaryExpression.parseWithLeadPRIMARY(builder, mark, prime);
    }

}
