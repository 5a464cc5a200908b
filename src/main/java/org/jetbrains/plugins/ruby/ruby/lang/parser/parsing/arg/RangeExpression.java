/*
 * Parses a boolean expression optionally followed by one range operator and an end operand,
 * wrapping both in RANGE_EXPRESSION. Callers either start fresh with parse, or pass an already
 * parsed lead and its marker to parseWithLead. The Supplier decides how the end operand is parsed.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class RangeExpression {
    @NotNull
    public static IElementType parse(final RBuilder builder) {
        // Java evaluates arguments left to right, so the marker is taken before BooleanExpression
        // consumes anything, and the range node can start at the lead.
        return parseWithLead(builder, builder.mark(), BooleanExpression.parse(builder), () -> BooleanExpression.parse(builder));
    }

    @NotNull
    public static IElementType parseWithLead(final RBuilder builder,
                                             final RMarker marker,
                                             final IElementType leadInput,
                                             final Supplier<IElementType> parse) {
        if (leadInput != RubyElementTypes.EMPTY_INPUT) {
            // At most one range operator is consumed per call; with none, the lead is returned as
            // it is.
            if (builder.compareAndEat(TokenBNF.tRANGE_TOKENS)) {
                final RMarker rollbackMarker = builder.mark();
                // Line breaks after the operator are skipped so that `1..` on one line and `5` on
                // the next form a single range. If no end operand follows, the rollback restores
                // them.
                builder.passEOLs();
                if (parse.get() == RubyElementTypes.EMPTY_INPUT) {
                    rollbackMarker.rollbackTo(); // no range end, leave the line breaks unconsumed
                }
                else {
                    rollbackMarker.drop();
                }
                // The node is closed even without an end operand, so `a..` yields a range with
                // only a start.
                return marker.done(RubyElementTypes.RANGE_EXPRESSION);
            }
            else {
                marker.drop();
                return leadInput;
            }
        }
        else {
            marker.drop();
            return RubyElementTypes.EMPTY_INPUT;
        }
    }

    public static IElementType parseWithLeadPRIMARY(final RBuilder builder,
                                                    final RMarker primaryMarker,
                                                    IElementType result) {
        // precede() is evaluated before BooleanExpression.parseWithLeadPRIMARY, which may finish
        // or drop primaryMarker. This places the range marker before the start of the primary.
        return parseWithLead(builder, primaryMarker.precede(), BooleanExpression.parseWithLeadPRIMARY(builder, primaryMarker, result), () -> BooleanExpression.parse(builder));
    }
}
