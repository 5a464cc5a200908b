/*
 * Parses the left side of an assignment as one target, or as a multiple left side when a comma
 * follows the first target. All paths meet in parseWithLeadLHS, which receives a marker set before
 * the first target so that a multiple left side can wrap it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * MLHS or LHS
 */
public class MLHS_OR_LHS implements RubyTokenTypes {
    public static IElementType parse(final RBuilder b) {
        final RMarker marker = b.mark();
        final IElementType result;
        // A leading parenthesis is parsed directly as a multiple left side. Any other start is
        // tried first as a single target, with MLHS as the fallback in parseWithLeadLHS.
        if (b.compare(tLPAREN)) {
            result = MLHS.parse(b);
        }
        else {
            result = LHS.parse(b);
        }
        return parseWithLeadLHS(b, marker, result);
    }

    public static IElementType parseWithLeadPRIMARY(final RBuilder b, final RMarker primaryMarker, final IElementType primary) {
        // Preceding must happen before LHS.parseWithLeadPRIMARY, because that call drops or rolls
        // back primaryMarker.
        final RMarker marker = primaryMarker.precede();
        final IElementType lhs = LHS.parseWithLeadPRIMARY(b, primaryMarker, primary);
        return parseWithLeadLHS(b, marker, lhs);
    }

    public static IElementType parseWithLeadLHS(final RBuilder b, final RMarker marker, IElementType lhs) {
        if (lhs != RubyElementTypes.EMPTY_INPUT && b.compare(tCOMMA)) {
            // For example, in `a, b = 1, 2` the comma after `a` hands over to MLHS with the marker
            // still before `a`.
            return MLHS.parseWithLeadLHS(b, marker, true);
        }
        else if (lhs != RubyElementTypes.EMPTY_INPUT) {
            marker.drop();
            return lhs;
        }
        else {
            // No single target was found, so the input is rewound to the marker and a multiple
            // left side is tried from there.
            marker.rollbackTo();
            return MLHS.parse(b);
        }
    }
}
