/*
 * Parses a symbol-list literal as one string-like node, giving the shared loop the symbol content
 * tokens.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public final class Symbols {
    /**
     * The only closing token; the shared loop matches and consumes it after the contents.
     */
    private static final TokenSet tSYMBOLS_ENDS = TokenSet.create(Ruby19TokenTypes.tSYMBOLS_END);


    @NotNull
    public static IElementType parse(final RBuilder builder) {
        return StringParsingUtil.parse(builder, tSYMBOLS_ENDS, TokenBNF.tSYMBOLS_TOKENS);
    }

}
