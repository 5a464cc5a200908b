/*
 * Parses a Ruby 1.9 lambda literal. It consumes the arrow token, lets F_ARGLIST read the lambda
 * parameters, then requires a brace block, and wraps all of it in one LAMBDA node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.ruby19;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.BRACE_BLOCK;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.F_ARGLIST;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class LAMBDA implements Ruby19TokenTypes {

    public static IElementType parse(RBuilder builder) {
        final RMarker marker = builder.mark();

        builder.match(tARROW);
        F_ARGLIST.parseLambdaArgs(builder);

        // A missing block body is reported as an error, but the marker is still closed, so the
        // caller gets a LAMBDA element either way.
        if (BRACE_BLOCK.parse(builder) == RubyElementTypes.EMPTY_INPUT)
            builder.error(ErrorMsg.expected(TokenBNF.tCODE_BLOCK_BEG_TOKENS, builder));

        marker.done(Ruby19ElementTypes.LAMBDA);
        return Ruby19ElementTypes.LAMBDA;
    }
}
