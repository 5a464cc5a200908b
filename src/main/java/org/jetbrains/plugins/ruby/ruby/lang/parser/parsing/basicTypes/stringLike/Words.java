/*
 * Parses a word-list literal as one string-like node, giving the shared loop the word content
 * tokens.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public class Words implements RubyTokenTypes {
    /**
     * The only closing token; the shared loop matches and consumes it after the contents.
     */
    private static final TokenSet tWORDS_ENDS = TokenSet.create(tWORDS_END);


    @NotNull
    public static IElementType parse(final RBuilder builder) {
        return StringParsingUtil.parse(builder, tWORDS_ENDS, BNF.tWORDS_TOKENS);
    }

}
