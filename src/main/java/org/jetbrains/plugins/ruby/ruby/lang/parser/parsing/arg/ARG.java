package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * rule    : ARG_FIRST_TOKEN
 * | or_expression
 * | PRIMARY eLINE_CONT? tQuestion eLINE_CONT? PRIMARY eLINE_CONT? tColon eLINE_CONT? ARG
 * options : ARG_FIRST_TOKEN
 * | or_expression
 * |ARG LeftRecursive ( PRIMARY eLINE_CONT? tQuestion eLINE_CONT? PRIMARY eLINE_CONT? tColon eLINE_CONT?  ARG )*
 */

public class ARG {

    @NotNull
    public static IElementType parse(RBuilder builder) {
        if (builder.isDEBUG()) builder.ARG();

        // Returning EMPTY_INPUT without creating a marker means nothing is consumed, so callers
        // can test for it and try another rule.
        if (!builder.compare(FirstLastTokensBNF.tARG_FIRST_TOKEN)) {
            return RubyElementTypes.EMPTY_INPUT;
        }

        return Assignment.parse(builder);
    }


    /**
     * Entry for callers that already parsed the leading operand and own an open marker; that
     * marker is handed on and closed or dropped there.
     */
    public static IElementType parseWithLeadPRIMARY(RBuilder builder, RMarker marker, IElementType prime) {
        return Assignment.parseWithLeadRANGE(builder, marker.precede(), RangeExpression.parseWithLeadPRIMARY(builder, marker, prime));
    }

}
