/*
 * Adapts the Ruby parser's token builder so that Ruby embedded in HAML follows HAML indentation.
 * startScope pushes the indent at the scope's first token together with the tokens the scope
 * accepts, and finishScope pops it. The token-type lookups compare later indents with the top
 * entry and return null when a line is not indented deeper, so the parser sees no further token in
 * that scope. INDENT tokens that stay inside the scope are consumed silently. advanceLexer notes
 * when an EOL is crossed, and the lookups stay cached until invalidateNextTokens clears them.
 */
package org.jetbrains.plugins.haml.ruby.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.haml.psi.HAMLTokenTypes;
import org.jetbrains.plugins.haml.psi.IHAMLOuterElementType;
import org.jetbrains.plugins.haml.ruby.HAMLRubyLexer;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilderImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class HAMLRubyBuilder extends RBuilderImpl {

  /**
   * Keywords that continue a construct at the same indent as its opener, such as else under if.
   */
  private static final TokenSet SAME_INDENT_ELEMENTS = TokenSet.create(RubyTokenTypes.kELSIF, RubyTokenTypes.kELSE,
                                                                       RubyTokenTypes.kWHEN, RubyTokenTypes.kRESCUE);

  /**
   * One entry per open scope: the indent width at the scope's start and the tokens that scope
   * accepts.
   */
  private final Stack<Pair<Integer, TokenSet>> myIndentsStack = new Stack<Pair<Integer, TokenSet>>();

  private final HAMLRubyLexer myLexer;

  HAMLRubyBuilder(@NotNull PsiBuilder psiBuilder, LanguageLevel languageLevel) {
    super(psiBuilder, languageLevel);

    myLexer = (HAMLRubyLexer) ((PsiBuilderImpl) myBuilder).getLexer();
  }

  @Override
  public void error(@NotNull String messageText) {
    // Only the expected-tASSOC message is dropped; every other error gets a prefix that marks it
    // as coming from the Ruby part.
    if (messageText.equals(ErrorMsg.expected(RubyTokenTypes.tASSOC))) return; // skip error in case "<% c, %>"

    super.error("[RUBY] " + messageText);
  }


  @Override
  public boolean isAcceptableErrorToken(IElementType tokenType) {
    // Also accepts any IHAMLOuterElementType token wherever the base builder checks for acceptable
    // error tokens.
    return tokenType instanceof IHAMLOuterElementType || super.isAcceptableErrorToken(tokenType);
  }

  private boolean hamlEolSeen = false;

  @Override
  public void startScope(TokenSet acceptedTokens) {
    super.startScope(acceptedTokens);

    // A new scope starts with no line break crossed, so the indent comparison in the fetch methods
    // stays off until the next EOL.
    hamlEolSeen = false;
    myIndentsStack.push(Pair.create(myLexer.getIndent(getTokenStart()), acceptedTokens));
  }

  @Override
  public void finishScope() {
    super.finishScope();

    // The pop must stay paired with startScope; otherwise the top of the stack no longer belongs
    // to the current scope.
    myIndentsStack.pop();
  }

  /**
   * Holds the cached type from before the last advance, which matchIgnoreEOL uses to spot an end
   * that follows a RUBY_CODE_MARKER.
   */
  private IElementType myLastTokenType;
  private IElementType myNextTokenType;
  private IElementType myNextNotEolTokenType;

  @Override
  public IElementType getTokenType() {
    // The result is cached per position, but a null result is fetched again on each call because
    // null also means "not cached".
    if (myNextTokenType == null) {
      return myNextTokenType = fetchNextTokenType();
    }
    return myNextTokenType;
  }

  // an indent stays inside the current scope if it is deeper, or equal when an elsif/else/when/rescue follows
  private boolean checkIndent(int indent) {
    // For example, with a stack top of 2, indent 4 stays in scope, indent 2 stays only if the
    // lookahead token is elsif, else, when or rescue, and indent 0 leaves.
    final IElementType elementTypeInLookAhead = myBuilder.lookAhead(2);
    final boolean indentMightBeEqual = SAME_INDENT_ELEMENTS.contains(elementTypeInLookAhead);
    return myIndentsStack.isEmpty() || myIndentsStack.peek().first < indent || (indentMightBeEqual && myIndentsStack.peek().first == indent);
  }

  @Nullable
  private IElementType fetchNextTokenType() {
    IElementType tokenType = super.getTokenType();

    if (tokenType == null) {
      return null;
    }

    if (tokenType == HAMLTokenTypes.EOL) {
      return tokenType;
    }

    if (tokenType == HAMLTokenTypes.INDENT) {
      int indent = getTokenLength();
      assert indent > 0 : "indent length cannot be 0";
      if (checkIndent(indent)) {
        // An indent inside the scope is consumed here and the next token is examined recursively,
        // so a run of INDENT tokens never reaches the caller.
        super.advanceLexer();
        return fetchNextTokenType();
      } else {
        // A shallower indent gives null without consuming the INDENT, which leaves it in place.
        return null;
      }
    }


    // Once an EOL has been crossed in this scope, a token with no INDENT before it is checked
    // against the indent the lexer recorded at its offset.
    if (hamlEolSeen && !myIndentsStack.isEmpty()) {
      Pair<Integer, TokenSet> info = myIndentsStack.peek();
      Integer stackIndent = info.first;
      TokenSet acceptedTokens = info.second;

      int offset = getTokenStart();
      int indent = myLexer.getIndent(offset);

      // For example, with a stack top of 0, a token at indent 0 is returned unless it is a
      // HAML_INJECTION_IN_RUBY that the scope does not accept; with a stack top of 2, the same
      // token gives null.
      if (stackIndent >= indent) {
        if (stackIndent == indent && (tokenType != HAMLTokenTypes.HAML_INJECTION_IN_RUBY || acceptedTokens.contains(tokenType))) {
          return tokenType;
        }
        return null;
      }
    }

    return tokenType;
  }

  @Override
  public IElementType getNotEolTokenType() {
    if (myNextNotEolTokenType == null) {
      return myNextNotEolTokenType = fetchNextNotEolTokenType();
    }
    return myNextNotEolTokenType;
  }

  @Nullable
  private IElementType fetchNextNotEolTokenType() {
    // Same filtering as fetchNextTokenType, applied to the next non-EOL token and its length.
    IElementType tokenType = super.getNotEolTokenType();

    if (tokenType == null) {
      return null;
    }

    if (tokenType == HAMLTokenTypes.EOL) {
      return tokenType;
    }

    if (tokenType == HAMLTokenTypes.INDENT) {
      int indent = getNotEolTokenLength();
      assert indent > 0 : "indent length cannot be 0";
      if (checkIndent(indent)) {
        super.advanceLexer();
        return fetchNextNotEolTokenType();
      } else {
        return null;
      }
    }


    if (hamlEolSeen && !myIndentsStack.isEmpty()) {
      Pair<Integer, TokenSet> info = myIndentsStack.peek();
      Integer stackIndent = info.first;
      TokenSet acceptedTokens = info.second;

      int offset = getTokenStart();
      int indent = myLexer.getIndent(offset);

      if (stackIndent >= indent) {
        if (stackIndent == indent && (tokenType != HAMLTokenTypes.HAML_INJECTION_IN_RUBY || acceptedTokens.contains(tokenType))) {
          return tokenType;
        }
        return null;
      }
    }

    return tokenType;
  }

  @Override
  public void advanceLexer() {
    // Saves the cached type before moving on, so the previous token can still be checked after the
    // advance.
    myLastTokenType = myNextTokenType;
    // Crossing an EOL turns on the indent comparison in both fetch methods until the next
    // startScope.
    if (super.getTokenType() == HAMLTokenTypes.EOL)
      hamlEolSeen = true;
    super.advanceLexer();
  }

  @Override
  public void matchIgnoreEOL(IElementType matchingTokenType) {
    // HAML closes blocks by indentation, so a missing end or closing brace is tolerated, and a
    // match is attempted only when the next non-EOL token is the expected one.
    if (matchingTokenType == RubyTokenTypes.kEND || matchingTokenType == RubyTokenTypes.tRBRACE) { /* ignore } for section mismatches etc */
      IElementType tokenType = getNotEolTokenType();

      // An end written straight after a RUBY_CODE_MARKER is reported as an error but still matched
      // below.
      if ((myLastTokenType == HAMLTokenTypes.RUBY_CODE_MARKER) && (tokenType == RubyTokenTypes.kEND)) {
        error(RBundle.message("parsing.haml.end"));
      }

      if (tokenType != matchingTokenType) return;
    }

    super.matchIgnoreEOL(matchingTokenType);
  }

  @Override
  public void invalidateNextTokens() {
    super.invalidateNextTokens();
    // Both caches are dropped together with the base lookahead, so the next query fetches again
    // and reapplies the indent filtering.
    myNextTokenType = null;
    myNextNotEolTokenType = null;
  }

  @Override
  public boolean passHeredocsAndLeadingEOLs() {
    boolean result = super.passHeredocsAndLeadingEOLs();
    // Also skips any HAML EOL tokens left after the base pass, without changing its result.
    while (compareAndEat(HAMLTokenTypes.EOL)) {}

    return result;
  }
}
