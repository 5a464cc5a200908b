package org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Heredoc;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The Ruby parser's builder over a PsiBuilder. End-of-line tokens are significant in Ruby, so they
 * reach the parser; the bodies of heredocs, which the lexer puts after the end of the line that
 * names them, are parsed into HEREDOC_VALUE nodes wherever line ends are passed.
 */
public class RBuilderImpl implements RBuilder {
  protected final PsiBuilder myBuilder;
  private final LanguageLevel myLanguageLevel;
  private final boolean myReuseCollapsedTokens;
  /**
   * The property is read once for each builder.
   */
  private final boolean myDebug = Boolean.getBoolean("ruby.debug.parser");

  private boolean myHashRocketAllowed = true;
  private boolean myAcceptDoBlockCall = true;
  /**
   * This is a stack of stopper sets: startScope pushes, finishScope pops.
   */
  private final Deque<TokenSet> myScopes = new ArrayDeque<>();

  private int myStmtCount;
  private int myExprCount;
  private int myArgCount;
  private int myPrimaryCount;

  public RBuilderImpl(@NotNull PsiBuilder builder, @NotNull LanguageLevel languageLevel) {
    this(builder, languageLevel, false);
  }

  /**
   * @param reuseCollapsedTokens whether the bodies collapsed by this builder keep their tokens for
   *                             reuse, as for code that a masquerading builder hands in
   */
  public RBuilderImpl(@NotNull PsiBuilder builder, @NotNull LanguageLevel languageLevel, boolean reuseCollapsedTokens) {
    myBuilder = builder;
    myLanguageLevel = languageLevel;
    myReuseCollapsedTokens = reuseCollapsedTokens;
  }

  @Override
  public boolean isHashRocketAllowed() {
    return myHashRocketAllowed;
  }

  @Override
  public void setHashRocketAllowed(boolean allowed) {
    myHashRocketAllowed = allowed;
  }

  @Override
  public boolean isRuby18enabled() {
    return myLanguageLevel == LanguageLevel.RUBY18;
  }

  @Override
  public LanguageLevel getCurrentLanguageLevel() {
    return myLanguageLevel;
  }

  @Override
  public boolean acceptDoBlockCall() {
    return myAcceptDoBlockCall;
  }

  @Override
  public void setAcceptDoBlockCall(boolean accept) {
    myAcceptDoBlockCall = accept;
  }

  @Override
  public boolean reuseCollapsedTokens() {
    return myReuseCollapsedTokens;
  }

  // ---- tokens

  @Override
  public void advanceLexer() {
    myBuilder.advanceLexer();
    // Every step forward drops look-ahead results; this is the only call site shown.
    invalidateNextTokens();
  }

  /**
   * Drops what was computed about the tokens ahead; called after the position changed.
   */
  public void invalidateNextTokens() {
  }

  @Override
  @Nullable
  public IElementType getTokenType() {
    return myBuilder.getTokenType();
  }

  @Override
  public int getTokenStart() {
    return myBuilder.getCurrentOffset();
  }

  @Override
  @Nullable
  public String getTokenText() {
    // The raw token: a subclass that filters getTokenType() measures its tokens through this.
    return myBuilder.getTokenType() == null ? null : myBuilder.getTokenText();
  }

  @Override
  public int getTokenLength() {
    final String text = getTokenText();
    return text != null ? text.length() : 0;
  }

  @Override
  @Nullable
  public IElementType getNotEolTokenType() {
    IElementType type = getTokenType();
    // Line ends are skipped through lookAhead. The result is null when only line ends remain
    // before the end of input.
    for (int i = 1; type == tEOL; i++) {
      type = myBuilder.lookAhead(i);
    }
    return type;
  }

  @Override
  public int getNotEolTokenLength() {
    // getTokenType makes PsiBuilder pass white space and comments, so rawLookup(0) is the current
    // token.
    myBuilder.getTokenType();
    int i = 0;
    IElementType type;
    while ((type = myBuilder.rawLookup(i)) != null && (type == tEOL || TokenBNF.tWHITESPACES_OR_COMMENTS.contains(type))) {
      i++;
    }
    // This is the length of the first token that is not a line end, white space or comment,
    // measured from raw token starts. At the end of input it is 0.
    return type == null ? 0 : myBuilder.rawTokenTypeStart(i + 1) - myBuilder.rawTokenTypeStart(i);
  }

  /**
   * The end of the white space right before the current token, or -1 when the current token
   * follows the previous one directly.
   */
  @Override
  public int getLastWhitespaceEnd() {
    // The current token is settled first, so rawLookup(-1) is the raw token right before it.
    myBuilder.getTokenType();
    final IElementType previous = myBuilder.rawLookup(-1);
    if (previous != null && (previous == tEOL || TokenBNF.tWHITESPACES_OR_COMMENTS.contains(previous))) {
      // This equals getTokenStart, which is why Method compares the two to find an "=" with no
      // space before it.
      return myBuilder.rawTokenTypeStart(0);
    }
    return -1;
  }

  @Override
  public boolean compare(IElementType etype) {
    return getTokenType() == etype;
  }

  @Override
  public boolean compare(TokenSet tokenSet) {
    return tokenSet.contains(getTokenType());
  }

  @Override
  public boolean compareIgnoreEOL(IElementType etype) {
    return getNotEolTokenType() == etype;
  }

  @Override
  public boolean compareIgnoreEOL(TokenSet tokenSet) {
    return tokenSet.contains(getNotEolTokenType());
  }

  @Override
  public void match(IElementType tokenType) {
    // On a mismatch nothing is consumed; only the error is marked.
    if (!compareAndEat(tokenType)) {
      error(ErrorMsg.expected(tokenType));
    }
  }

  @Override
  public void match(TokenSet tokenSet) {
    if (!compareAndEat(tokenSet)) {
      error(ErrorMsg.expected(tokenSet, this));
    }
  }

  @Override
  public void match(TokenSet tokenSet, String message) {
    if (!compareAndEat(tokenSet)) {
      error(message);
    }
  }

  @Override
  public void matchIgnoreEOL(IElementType tokenType) {
    if (!compareAndEatIgnoreEOL(tokenType)) {
      error(ErrorMsg.expected(tokenType));
    }
  }

  @Override
  public void matchIgnoreEOL(TokenSet tokenSet, String message) {
    if (!compareAndEatIgnoreEOL(tokenSet)) {
      error(message);
    }
  }

  @Override
  public boolean compareAndEat(IElementType tokenType) {
    if (compare(tokenType)) {
      advanceLexer();
      return true;
    }
    return false;
  }

  @Override
  public boolean compareAndEat(TokenSet tokenSet) {
    if (compare(tokenSet)) {
      advanceLexer();
      return true;
    }
    return false;
  }

  @Override
  public boolean compareAndEatIgnoreEOL(IElementType tokenType) {
    if (compareIgnoreEOL(tokenType)) {
      // Line ends are passed before the matched token is eaten, so the heredoc bodies after them
      // are parsed first.
      passEOLs();
      advanceLexer();
      return true;
    }
    return false;
  }

  @Override
  public boolean compareAndEatIgnoreEOL(TokenSet tokenSet) {
    if (compareIgnoreEOL(tokenSet)) {
      passEOLs();
      advanceLexer();
      return true;
    }
    return false;
  }

  /**
   * Passes line ends and the heredoc bodies after them.
   */
  @Override
  public boolean passEOLs() {
    // and the bodies after a line end that was eaten as a terminator: "if c(<<A)" and its "then"
    boolean passed = compare(TokenBNF.tHEREDOC_VALUE_BEGINNINGS) && myBuilder.rawLookup(-1) == tEOL && passHeredocs();
    while (compare(tEOL)) {
      advanceLexer();
      passed = true;
      // Heredoc bodies come after the line end that ends the line naming them.
      passHeredocs();
    }
    return passed;
  }

  @Override
  public boolean passHeredocsAndLeadingEOLs() {
    // The heredocs are passed first and held in a local, so passEOLs always runs, without being
    // short-circuited.
    final boolean heredocs = passHeredocs();
    return passEOLs() || heredocs;
  }

  private boolean passHeredocs() {
    boolean passed = false;
    while (compare(TokenBNF.tHEREDOC_VALUE_BEGINNINGS)) {
      Heredoc.parse(this);
      passed = true;
    }
    return passed;
  }

  @Override
  public void passWhiteSpacesAndComments() {
    myBuilder.getTokenType();
  }

  @Override
  public IElementType parseSingleToken(IElementType tokenType, IElementType elementType) {
    // On a mismatch this returns null and consumes nothing. Callers chain alternatives on that
    // null.
    if (!compare(tokenType)) return null;
    final RMarker marker = mark();
    advanceLexer();
    return marker.done(elementType);
  }

  @Override
  public IElementType parseSingleToken(TokenSet tokenSet, IElementType elementType) {
    if (!compare(tokenSet)) return null;
    final RMarker marker = mark();
    advanceLexer();
    return marker.done(elementType);
  }

  // ---- markers and errors

  @Override
  public RMarker mark() {
    return mark(true);
  }

  @Override
  public RMarker mark(boolean passWhitespace) {
    // Asking for the token type makes the builder pass white space and comments, so the marker
    // starts at the token. With false, it may start before them.
    if (passWhitespace) {
      myBuilder.getTokenType();
    }
    return new RMarkerImpl(this, myBuilder.mark());
  }

  @Override
  public void error(String message) {
    myBuilder.error(message);
  }

  @Override
  public ASTNode getTreeBuilt() {
    return myBuilder.getTreeBuilt();
  }

  /**
   * Tokens of an enclosing language that may stand where Ruby code has an error; plain Ruby has none.
   */
  @Override
  public boolean isAcceptableErrorToken(IElementType elementType) {
    return false;
  }

  // ---- scopes

  @Override
  public void startScope(TokenSet stopperTokens) {
    myScopes.push(stopperTokens);
  }

  @Override
  public void finishScope() {
    // Every startScope needs one finishScope; popping an empty ArrayDeque throws
    // NoSuchElementException.
    myScopes.pop();
  }

  /**
   * Whether the current token closes one of the constructs being parsed, so that error recovery
   * must leave it to that construct.
   */
  public boolean isScopeStopper() {
    final IElementType type = getTokenType();
    // Every open scope is searched, innermost first, so a stopper of any enclosing construct ends
    // recovery.
    for (TokenSet stoppers : myScopes) {
      if (stoppers.contains(type)) return true;
    }
    return false;
  }

  // ---- debugging

  @Override
  public boolean isDEBUG() {
    return myDebug;
  }

  @Override
  public void STMT() {
    myStmtCount++;
  }

  @Override
  public void EXPR() {
    myExprCount++;
  }

  @Override
  public void ARG() {
    myArgCount++;
  }

  @Override
  public void PRIMARY() {
    myPrimaryCount++;
  }

  @Override
  public void printDebugStats() {
    // The counts grow only where callers check isDEBUG, as PRIMARY.parse does.
    System.out.println("Ruby parser: STMT " + myStmtCount + ", EXPR " + myExprCount + ", ARG " + myArgCount +
                       ", PRIMARY " + myPrimaryCount);
  }
}
