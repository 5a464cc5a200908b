/*
 * Template for parse methods: a subclass parses an expression in parseInner, and parse then looks
 * one token ahead to grow it into an assignment or a do-block call. It uses a marker set before
 * the expression so that the larger node encloses it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators.BLOCK_CALL;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

abstract class ParsingMethodWithLookAhead implements ParsingMethod {
    @NotNull
    abstract public IElementType parseInner(final RBuilder builder);

    @Override
    public final IElementType parse(final RBuilder builder) {
        // The marker must come before parseInner so that either follow-up node can start where the
        // expression started.
        final RMarker marker = builder.mark();
        final IElementType type = parseInner(builder);
        // Assignment is tested first. Only types in LexicalBNF.LHS can become its target, and only
        // when an assignment-operator token follows.
        if (LexicalBNF.LHS.contains(type) && builder.compare(TokenBNF.tASSGNS)) {
            return Assignment.parseWithLeadRANGE(builder, marker, type);
        }
        //      do block call after the parsed expression, for example
        //
        //      list.map do |a|
        //      a
        //      end.inspect
        else if (builder.compare(RubyTokenTypes.kDO) && builder.acceptDoBlockCall()) {
            return BLOCK_CALL.parseWithLeadCOMMAND_OR_OPERATION(builder, marker, type);
        }
        else {
            // Neither follow-up applies, so the marker is discarded and the inner result is
            // returned unchanged.
            marker.drop();
            return type;
        }
    }
}
