/*
 * Parses a Ruby code block opened by "{" or "do" into one tree node, and returns EMPTY_INPUT
 * without consuming anything when the current token cannot open a block. The opening token decides
 * both the node type and the closing delimiter. A builder scope bounded by that delimiter wraps
 * the parse of the optional block variables and the body, and is finished before the block's
 * marker is closed.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.BODYSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators.OPT_BLOCK_VAR;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class BRACE_BLOCK implements RubyTokenTypes {

    @NotNull
    public static IElementType parse(final RBuilder builder) {
        if (!builder.compare(TokenBNF.tCODE_BLOCK_BEG_TOKENS)) {
            return RubyElementTypes.EMPTY_INPUT;
        }
        // "do" gives a DO_CODE_BLOCK closed by "end"; any other opener accepted above, such as
        // "{", gives a BRACE_CODE_BLOCK closed by "}".
        final IElementType blockType = builder.compare(kDO)
                ? RubyStubElementTypes.DO_CODE_BLOCK
                : RubyStubElementTypes.BRACE_CODE_BLOCK;
        final boolean isDoBlock = blockType == RubyStubElementTypes.DO_CODE_BLOCK;
        final IElementType endDelim = isDoBlock ? kEND : tRBRACE;

        final RMarker iteratorBlockMarker = builder.mark();
        builder.startScope(TokenSet.create(endDelim)); // scope ends at the closing delimiter

        // Opening "{" or "do" token
        builder.match(TokenBNF.tCODE_BLOCK_BEG_TOKENS);

        OPT_BLOCK_VAR.parse(builder);
        // A do-block body goes through BODYSTMT, while a brace body goes through COMPSTMT, which
        // is told to stop at the closing "}".
        if (isDoBlock) {
            BODYSTMT.parse(builder);
        } else {
            COMPSTMT.parse(builder, endDelim);
        }

        // Get closing delimiter
        builder.matchIgnoreEOL(endDelim);

        builder.finishScope();
        iteratorBlockMarker.done(blockType);
        return blockType;
    }

}
