/*
 * Declares the token-stream and tree-building interface that the Ruby parsing routines work
 * through. It covers peeking at and comparing tokens, consuming them, placing markers, reporting
 * errors, and toggling context flags such as hash-rocket and do-block acceptance. Routines such as
 * LAMBDA and ListParsingUtil take an RBuilder and inspect the current token. They open an RMarker
 * before a construct and then close, drop or roll it back.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public interface RBuilder extends RubyTokenTypes {

    boolean isHashRocketAllowed();

    void setHashRocketAllowed(boolean allowed);

    boolean isRuby18enabled();

    LanguageLevel getCurrentLanguageLevel();

    boolean acceptDoBlockCall();

    void setAcceptDoBlockCall(boolean accept);

    void advanceLexer();

    void error(String message);

    RMarker mark();

    /**
     * ListParsingUtil passes false when opening the marker that wraps skipped tokens, whereas list
     * elements use the plain mark().
     */
    RMarker mark(boolean passWhitespace);

    /**
     * Callers in this document treat a null token type as end of input and use it to end their
     * scanning loops.
     */
    @Nullable
    IElementType getTokenType();

    int getTokenStart();

    @Nullable
    String getTokenText();

    int getTokenLength();

    @Nullable
    IElementType getNotEolTokenType();

    int getNotEolTokenLength();

    int getLastWhitespaceEnd();

    boolean compare(IElementType etype);

    boolean compare(TokenSet tokenSet);

    boolean compareIgnoreEOL(IElementType etype);

    boolean compareIgnoreEOL(TokenSet tokenSet);

    void match(IElementType tokenType);

    void match(TokenSet tokenSet);

    void match(TokenSet tokenSet, String message);

    void matchIgnoreEOL(IElementType tokenType);

    void matchIgnoreEOL(TokenSet tokenSet, String message);

    /**
     * ListParsingUtil uses this as its loop condition: a true result means the comma was matched
     * and consumed before the next element is parsed.
     */
    boolean compareAndEat(IElementType tokenType);

    boolean compareAndEat(TokenSet tokenSet);

    boolean compareAndEatIgnoreEOL(IElementType tokenType);

    boolean compareAndEatIgnoreEOL(TokenSet tokenSet);

    boolean passEOLs();

    IElementType parseSingleToken(IElementType tokenType, IElementType elementType);

    IElementType parseSingleToken(TokenSet tokenSet, IElementType elementType);

    void passWhiteSpacesAndComments();

    ASTNode getTreeBuilt();

    boolean isDEBUG();

    void STMT();
    void EXPR();
    void ARG();
    void PRIMARY();
    void printDebugStats();

    boolean isAcceptableErrorToken(IElementType elementType);

    void startScope(TokenSet stopperTokens);

    void finishScope();

    boolean passHeredocsAndLeadingEOLs();

    /**
     * Returns false unless an implementation overrides it.
     */
    default boolean reuseCollapsedTokens() {
        return false;
    }
}
