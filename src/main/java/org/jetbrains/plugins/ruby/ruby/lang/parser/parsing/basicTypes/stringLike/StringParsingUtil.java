/*
 * Builds one string-like tree node whose type is chosen from the token the builder is on when
 * parsing starts. The loop walks content tokens until an end token or any non-content token,
 * wrapping each tSTRING_DBEG…tSTRING_DEND statement block and each tSTRING_DVAR-prefixed reference
 * in a substitution node. Per-literal wrappers supply the end and content token sets.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.REFS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

class StringParsingUtil implements RubyTokenTypes {

    /**
     * Also matches the end token; the regexp, word and symbol wrappers use this form.
     */
    public static IElementType parse(RBuilder builder, TokenSet endType, TokenSet stringTokens) {
        return parse(builder, endType, stringTokens, true);
    }

    /**
     * Precondition: the current token must be a beginning known to getType, otherwise an
     * IllegalArgumentException is thrown before any token is consumed.
     */
    public static IElementType parse(RBuilder builder, TokenSet endType, TokenSet stringTokens, boolean includeEndToken) {
        RMarker stringMarker = builder.mark();
        IElementType stringType = getType(builder.getTokenType());

        // Testing the end set first stops on the terminator even if it is also a content token,
        // and stopping on non-content leaves unexpected input unconsumed.
        while (!builder.compare(endType) && builder.compare(stringTokens)) {
            if (builder.compare(tSTRING_DBEG)) {
                RMarker exprMarker = builder.mark();
                builder.match(tSTRING_DBEG);
                COMPSTMT.parse(builder, tSTRING_DEND);
                builder.matchIgnoreEOL(tSTRING_DEND);
                exprMarker.done(RubyElementTypes.EXPR_SUBTITUTION);
            } else if (builder.compare(tSTRING_DVAR)) {
                RMarker exprInStringMarker = builder.mark();
                builder.match(tSTRING_DVAR);

                if (builder.compare(TokenBNF.tSTRING_DVAR)) {
                    if (builder.compare(TokenBNF.tREFS)) {
                        REFS.parse(builder);
                    }
                    // These checks are not exclusive, so a variable token after REFS.parse joins
                    // the same node too.
                    if (builder.compare(tGVAR)) {
                        builder.parseSingleToken(tGVAR, RubyStubElementTypes.GLOBAL);
                    }

                    if (builder.compare(tIVAR)) {
                        builder.parseSingleToken(tIVAR, RubyStubElementTypes.INSTANCE_VARIABLE);
                    }
                    if (builder.compare(tNUMPARAM)) {
                        builder.parseSingleToken(tNUMPARAM, RubyElementTypes.NUMBERED_PARAMETER);
                    }

                    if (builder.compare(tCVAR)) {
                        builder.parseSingleToken(tCVAR, RubyStubElementTypes.CLASS_VARIABLE);
                    }
                } else {
                    builder.error(ErrorMsg.expected(TokenBNF.tSTRING_DVAR, builder));
                }
                exprInStringMarker.done(RubyElementTypes.EXPR_SUBTITUTION);
            } else {
                // The loop condition makes this token content, so each pass consumes at least one
                // token and the loop ends.
                builder.compareAndEat(stringTokens);
            }
        }
        // The heredoc caller passes false and matches its terminator itself.
        if (includeEndToken) {
            builder.match(endType);
        }
        return stringMarker.done(stringType);
    }

    @NotNull
    private static IElementType getType(IElementType type) {
        if (type == tDOUBLE_QUOTED_STRING_BEG) {
            return RubyElementTypes.STRING;
        }
        if (type == tSINGLE_QUOTED_STRING_BEG) {
            return RubyElementTypes.NI_STRING;
        }
        if (type == tXSTRING_BEG) {
            return RubyElementTypes.X_STRING;
        }
        if (type == tREGEXP_BEG) {
            return RubyElementTypes.REGEXP;
        }
        if (type == tWORDS_BEG) {
            return RubyElementTypes.NI_WORDS;
        }
        if (type == tQWORDS_BEG) {
            return RubyElementTypes.WORDS;
        }
        if (type == Ruby19TokenTypes.tSYMBOLS_BEG) {
            return Ruby19ElementTypes.NI_SYMBOLS;
        }
        if (type == Ruby19TokenTypes.tQSYMBOLS_BEG) {
            return Ruby19ElementTypes.SYMBOLS;
        }
        if (TokenBNF.tHEREDOC_VALUE_BEGINNINGS.contains(type)) {
            return RubyElementTypes.HEREDOC_VALUE;
        }
        // Reached for any other token, for example when parse starts away from a literal's
        // beginning.
        throw new IllegalArgumentException(type + " cannot be the string beginning");
    }
}
