/*
 * Parses comma-separated lists whose elements are read by a caller-supplied ParsingMethod,
 * counting the elements and reporting bad separators instead of stopping. Both
 * parseCommaDelimitedExpressions overloads parse the first element themselves and pass its result
 * to parseCommaDelimitedExpressionWithLeadExpr. That method loops over the later elements,
 * optionally keeps going up to a stopper token set, and returns the count.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;

public class ListParsingUtil implements RubyTokenTypes {

    /**
     * Uses eatFollowComma true, so a trailing comma with nothing parseable after it is accepted
     * without an error.
     */
    public static int parseCommaDelimitedExpressions(@NotNull RBuilder builder,
                                                     @NotNull ParsingMethod parsingMethod,
                                                     @Nullable TokenSet eatUntil) {
        return parseCommaDelimitedExpressionWithLeadExpr(builder, parsingMethod.parse(builder), parsingMethod, eatUntil, true);
    }

    public static int parseCommaDelimitedExpressions(@NotNull RBuilder builder,
                                                     @NotNull ParsingMethod parsingMethod,
                                                     @Nullable TokenSet eatUntil,
                                                     boolean eatFollowComma) {
        return parseCommaDelimitedExpressionWithLeadExpr(builder, parsingMethod.parse(builder), parsingMethod, eatUntil, eatFollowComma);
    }

    public static int parseCommaDelimitedExpressionWithLeadExpr(@NotNull RBuilder builder,
                                                                @NotNull IElementType result,
                                                                @NotNull ParsingMethod parsingMethod,
                                                                @Nullable TokenSet eatUntil,
                                                                boolean eatFollowComma) {
        // Counts slots, not only successful parses: for "a, , b" the empty slot also adds one,
        // giving 3.
        int count = 1;
        // If the lead element is followed by something other than a comma, the next element
        // reached through the stopper loop gets a missing-comma error.
        boolean expectedComma = !builder.compare(tCOMMA);
        // An empty lead with no comma after it means an empty list (count 0). An empty lead before
        // a comma is an error but still counts as one slot.
        if (result == RubyElementTypes.EMPTY_INPUT) {
            expectedComma = false;
            if (!builder.compare(tCOMMA)) {
                count = 0;
            } else {
                builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
            }
        }
        // Continues after each eaten comma or, when eatUntil is given, on any non-stopper token
        // until input ends. For example, "a b" with a closing-token stopper still parses b, after
        // first reporting a missing comma.
        while (builder.compareAndEat(tCOMMA) ||
               (eatUntil != null && builder.getTokenType() != null && !builder.compare(eatUntil))) {
            builder.passEOLs();
            // The marker lets a failed element parse be rolled back, so the tokens can be examined
            // or skipped.
            final RMarker marker = builder.mark();

            if (expectedComma) {
                builder.error(ErrorMsg.expected(tCOMMA));
            }

            if (parsingMethod.parse(builder) != RubyElementTypes.EMPTY_INPUT) {
                marker.drop();
                expectedComma = false;
                count++;
            } else {
                marker.rollbackTo();
                // Another comma straight away means an empty slot, as in "a, , b", which is
                // reported and counted.
                if (builder.compare(tCOMMA)) {
                    builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
                    count++;
                } else if (eatUntil != null && builder.getTokenType() != null && !builder.compare(eatUntil)) {
                    // skip unexpected tokens up to the next comma or stopper and mark them as an error
                    final RMarker m = builder.mark(false);
                    // Swallows tokens up to the next comma, stopper or end of input, so the loop
                    // can resume at a separator. The error names a missing comma if the previous
                    // element needed one.
                    while (builder.getTokenType() != null && !builder.compare(tCOMMA) && !builder.compare(eatUntil)) {
                        builder.advanceLexer();
                    }
                    m.error(expectedComma ? ErrorMsg.expected(tCOMMA) : ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
                    expectedComma = false;
                } else if (!eatFollowComma) {
                    builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
                }
            }
        }
        return count;
    }
}
