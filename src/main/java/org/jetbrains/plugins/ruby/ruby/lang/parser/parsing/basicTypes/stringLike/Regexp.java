/*
 * Parses a regular expression literal as one string-like node, handing the shared loop the regexp
 * content tokens.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public class Regexp implements RubyTokenTypes {
    /**
     * The only closing token; the shared loop matches and consumes it.
     */
    private static final TokenSet tREGEXP_ENDS = TokenSet.create(tREGEXP_END);


    @NotNull
    public static IElementType parse(final RBuilder builder) {
        return StringParsingUtil.parse(builder, tREGEXP_ENDS, BNF.tREGEXP_TOKENS);
    }

}
