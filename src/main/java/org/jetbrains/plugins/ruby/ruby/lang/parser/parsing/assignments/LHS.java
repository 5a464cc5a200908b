/*
 * Recognises an assignment target by parsing a primary expression and accepting it only when its
 * element type is in LexicalBNF.LHS. Anything else is undone so the caller can try another rule.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * NotNull
 * <p/>
 * LHS
 * : PRIMARY
 */
public class LHS {
    @NotNull
    public static IElementType parse(final RBuilder b) {
        // The first-token check skips parsing entirely when no target can start here, so nothing
        // is consumed and no marker is left open.
        if (b.compare(FirstLastTokensBNF.tLHS_FIRST_TOKEN)) {
            return parseWithLeadPRIMARY(b, b.mark(), PRIMARY.parse(b));
        }
        else {
            return RubyElementTypes.EMPTY_INPUT;
        }
    }

    public static IElementType parseWithLeadPRIMARY(final RBuilder b, final RMarker marker, final IElementType leadType) {
        if (LexicalBNF.LHS.contains(leadType)) {
            marker.drop();
            return leadType;
        }
        else {
            // A rejected primary is rolled back, which returns its tokens to the caller and yields
            // EMPTY_INPUT.
            marker.rollbackTo();
            return RubyElementTypes.EMPTY_INPUT;
        }
    }
}
