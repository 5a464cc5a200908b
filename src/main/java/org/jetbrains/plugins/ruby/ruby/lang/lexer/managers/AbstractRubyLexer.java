package org.jetbrains.plugins.ruby.ruby.lang.lexer.managers;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.state.Expr;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.state.LexState;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.state.State;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The Ruby scanner, written by hand in the shape of a flex lexer. Code is read in an expression state
 * (see {@link Expr}) that decides what a space-sensitive character means; strings, regexps, words,
 * heredoc bodies and substitutions inside them are read in frames kept on a stack.
 */
public abstract class AbstractRubyLexer implements FlexLexer, Ruby19TokenTypes {
  // kinds of frames (State.yyState)
  private static final int CODE = 0;       // code of a #{...} substitution
  private static final int STRING = 1;
  private static final int XSTRING = 2;
  private static final int REGEXP = 3;
  private static final int WORDS = 4;
  private static final int SYMBOLS = 5;
  private static final int HEREDOC = 6;

  private static final Map<String, IElementType> KEYWORDS = new HashMap<>();

  static {
    IElementType[] keywords = {kALIAS, kAND, kBEGIN, klBEGIN, kBREAK, kCASE, kCLASS, kDEF, kDEFINED, kDO, kELSE, kELSIF,
      kEND, klEND, kENSURE, kFALSE, kFOR, kIF, kIN, kMODULE, kNEXT, kNIL, kNOT, kOR, kREDO, kRESCUE, kRETRY, kRETURN,
      kSELF, kSUPER, kTHEN, kTRUE, kUNDEF, kUNLESS, kUNTIL, kWHEN, kWHILE, kYIELD, k__FILE__, k__LINE__, k__ENCODING__};
    for (IElementType keyword : keywords) {
      KEYWORDS.put(keyword.toString(), keyword);
    }
  }

  /**
   * A literal or substitution being read.
   */
  private static final class Frame extends State {
    boolean interpolated;
    char open;
    char close;
    int depth;
    HeredocsManager.Heredoc heredoc;
    boolean dvar;
    boolean ending;
  }

  public final HeredocsManager myHM = new HeredocsManager();

  private final LanguageLevel myLanguageLevel;
  private final boolean myRuby19;
  private boolean myEndMarkerAllowed = true;
  private boolean myEmbeddedFilter;

  private CharSequence myBuffer;
  private int myStart;
  private int myEnd;
  private int myPos;
  private int myTokenStart;

  private Expr myExpr = Expr.BEG;
  private boolean mySpaceSeen;
  private IElementType myLast;
  private String myLastIdentifier;
  private int myTernaryDepth;
  private boolean myLabelColonNext;
  private boolean myBlockParamsPossible;
  private boolean myInBlockParams;
  private final Deque<Frame> myFrames = new ArrayDeque<>();
  private final Set<String> myLocals = new HashSet<>();
  // a method body is a scope of its own: the keywords that an end closes are counted, and at the end of a def
  // the locals of the code around it come back
  private int myOpenEnds;
  private final Deque<Integer> myDefOpenEnds = new ArrayDeque<>();
  private final Deque<Set<String>> myOuterLocals = new ArrayDeque<>();

  // where a method definition's header is read, for its parameters
  private static final int NO_DEF = 0;
  private static final int DEF_KEYWORD = 1;
  private static final int DEF_NAME = 2;
  private static final int DEF_PARAMS = 3;
  private static final int DEF_PARAMS_IN_PARENS = 4;
  private int myDefState;
  private int myDefParenDepth;

  protected AbstractRubyLexer(LanguageLevel languageLevel, boolean ruby19) {
    myLanguageLevel = languageLevel;
    myRuby19 = ruby19;
  }

  /**
   * Template languages hand in pieces of Ruby code: there "__END__" and "=begin" lines mean nothing.
   */
  public void setEmbeddedFilter(boolean embeddedFilter) {
    myEmbeddedFilter = embeddedFilter;
  }

  public void setEndMarkerAllowed(boolean allowed) {
    myEndMarkerAllowed = allowed;
  }

  private boolean atLeast(LanguageLevel level) {
    return myRuby19 && !myLanguageLevel.isLessThan(level);
  }

  // ---- FlexLexer

  @Override
  public void reset(CharSequence buffer, int start, int end, int initialState) {
    myBuffer = buffer;
    myStart = start;
    myEnd = end;
    myPos = myTokenStart = start;
    myFrames.clear();
    myHM.clear();
    myLocals.clear();
    myOpenEnds = 0;
    myDefOpenEnds.clear();
    myOuterLocals.clear();
    yybegin(initialState);
  }

  @Override
  public void yybegin(int state) {
    myExpr = state >= 0 && state < Expr.values().length ? Expr.values()[state] : Expr.BEG;
    mySpaceSeen = false;
    myLast = null;
    myTernaryDepth = 0;
    myLabelColonNext = false;
    myBlockParamsPossible = myInBlockParams = false;
    myDefState = NO_DEF;
  }

  /**
   * The expression state where lexing can start over; a value past the states inside a literal,
   * before a heredoc body, or in block or method parameters.
   */
  @Override
  public int yystate() {
    if (myFrames.isEmpty() && !myHM.hasPending() && !myBlockParamsPossible && !myInBlockParams && !myLabelColonNext &&
        myTernaryDepth == 0 && myDefState == NO_DEF) {
      return myExpr.ordinal();
    }
    return Expr.values().length + myFrames.size();
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myPos;
  }

  @Override
  public IElementType advance() {
    myTokenStart = myPos;
    if (myPos >= myEnd) return null;
    Frame frame = myFrames.peek();
    IElementType type = frame != null && frame.yyState != CODE ? lexLiteral(frame) : lexCode(frame);
    if (type != tWHITE_SPACE && type != tLINE_CONTINUATION && type != TLINE_COMMENT && type != tBLOCK_COMMENT) {
      mySpaceSeen = false;
      if (myBlockParamsPossible && type != tLBRACE && type != tfLBRACE && type != kDO && type != tEOL) myBlockParamsPossible = false;
      myLast = type;
      trackLocals(type);
    }
    return type;
  }

  /**
   * Names of parameters and assigned variables are locals: an operator after them is binary ("x -1").
   */
  private void trackLocals(IElementType type) {
    if (type == tIDENTIFIER && (myInBlockParams || myDefState >= DEF_PARAMS)) {
      myLocals.add(myBuffer.subSequence(myTokenStart, myPos).toString());
    }
    switch (myDefState) {
      case DEF_KEYWORD:
        if (type != kDEF) myDefState = DEF_NAME;
        break;
      case DEF_NAME:
        if (type == tDOT) {
          myDefState = DEF_KEYWORD;
          myExpr = Expr.FNAME;
        }
        else if (type == tfLPAREN || type == tLPAREN) {
          myDefState = DEF_PARAMS_IN_PARENS;
          myDefParenDepth = 1;
        }
        else if (type == tEOL || type == tSEMICOLON) {
          myDefState = NO_DEF;
        }
        else {
          myDefState = DEF_PARAMS;
          trackLocals(type);
        }
        break;
      case DEF_PARAMS:
        if (type == tEOL || type == tSEMICOLON) myDefState = NO_DEF;
        break;
      case DEF_PARAMS_IN_PARENS:
        if (type == tLPAREN || type == tfLPAREN || type == tLPAREN_ARG) myDefParenDepth++;
        if (type == tRPAREN && --myDefParenDepth == 0) myDefState = NO_DEF;
        break;
      default:
        break;
    }
  }

  // ---- characters

  private char at(int i) {
    return i < myEnd ? myBuffer.charAt(i) : 0;
  }

  private boolean startsWith(int i, String s) {
    if (i + s.length() > myEnd) return false;
    for (int k = 0; k < s.length(); k++) {
      if (myBuffer.charAt(i + k) != s.charAt(k)) return false;
    }
    return true;
  }

  private static boolean isIdentStart(char c) {
    return Character.isLetter(c) || c == '_' || c > 127;
  }

  private static boolean isIdentChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c > 127;
  }

  private static boolean isSpace(char c) {
    return c == ' ' || c == '\t' || c == '\f' || c == '\u000b';
  }

  private boolean isNewline(int i) {
    return at(i) == '\n' || at(i) == '\r' && at(i + 1) == '\n';
  }

  private boolean atLineStart(int i) {
    return i == myStart || myBuffer.charAt(i - 1) == '\n';
  }

  private int lineEnd(int i) {
    while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
    if (i > myStart && i <= myEnd && i - 1 >= myStart && at(i - 1) == '\r' && at(i) == '\n') i--;
    return i;
  }

  private int skipIdent(int i) {
    while (i < myEnd && isIdentChar(myBuffer.charAt(i))) i++;
    return i;
  }

  // ---- states

  private boolean isBeg() {
    return myExpr == Expr.BEG || myExpr == Expr.MID || myExpr == Expr.CLASS;
  }

  private boolean isArg() {
    return myExpr == Expr.ARG || myExpr == Expr.CMD_ARG;
  }

  /**
   * A space-sensitive character starts an operand: at the start of an expression, or after a space in
   * an argument position when no space follows ("foo -1", "foo *args", "foo /re/").
   */
  private boolean startsOperand(int next) {
    return isBeg() || isArg() && mySpaceSeen && !isSpace(at(next)) && !isNewline(next) && next < myEnd ||
           myDefState == DEF_NAME; // a parameter right after a method's name: "def m *args"
  }

  private IElementType token(int end, IElementType type, Expr expr) {
    myPos = end;
    myExpr = expr;
    return type;
  }

  // ---- code

  private IElementType lexCode(Frame frame) {
    final int p = myPos;
    final char c = myBuffer.charAt(p);

    if (atLineStart(p) && myFrames.isEmpty() && !myEmbeddedFilter) {
      if (myEndMarkerAllowed && startsWith(p, "__END__") && (p + 7 == myEnd || isNewline(p + 7))) {
        return token(myEnd, tEND_MARKER, myExpr);
      }
      if (startsWith(p, "=begin") && (p + 6 == myEnd || Character.isWhitespace(at(p + 6)))) {
        return token(blockCommentEnd(p), tBLOCK_COMMENT, myExpr);
      }
    }

    if (isSpace(c) || c == '\r' && at(p + 1) != '\n') {
      int i = p;
      while (i < myEnd && (isSpace(at(i)) || at(i) == '\r' && at(i + 1) != '\n')) i++;
      mySpaceSeen = true;
      return token(i, tWHITE_SPACE, myExpr);
    }
    if (c == '\\' && isNewline(p + 1)) {
      mySpaceSeen = true;
      return token(p + (at(p + 1) == '\r' ? 3 : 2), tLINE_CONTINUATION, myExpr);
    }
    if (isNewline(p) && (myLast == null || myLast == tEOL)) {
      // the line break of a blank or comment-only line ends nothing: white space, with the next lines' blanks
      int i = p;
      while (i < myEnd && Character.isWhitespace(at(i))) i++;
      mySpaceSeen = true;
      return token(i, tWHITE_SPACE, myExpr);
    }
    if (isNewline(p)) {
      myTernaryDepth = 0;
      myLabelColonNext = false;
      token(p + (c == '\r' ? 2 : 1), tEOL, Expr.BEG);
      if (myHM.hasPending() && frame == null) {
        HeredocsManager.Heredoc heredoc = myHM.startBody();
        Frame body = push(HEREDOC, heredoc.interpolated, (char)0, (char)0);
        body.heredoc = heredoc;
      }
      return tEOL;
    }
    if (c == '#') {
      return token(lineEnd(p), TLINE_COMMENT, myExpr);
    }
    if (isIdentStart(c)) {
      return lexIdentifier(p);
    }
    if (Character.isDigit(c)) {
      return lexNumber(p);
    }
    switch (c) {
      case '@':
        if (at(p + 1) == '@' && isIdentStart(at(p + 2))) return token(skipIdent(p + 2), tCVAR, Expr.END);
        if (isIdentStart(at(p + 1))) return token(skipIdent(p + 1), tIVAR, Expr.END);
        return token(p + 1, TokenType.BAD_CHARACTER, myExpr);
      case '$':
        return lexGlobal(p);
      case '"':
        return beginLiteral(p + 1, STRING, true, '"', tDOUBLE_QUOTED_STRING_BEG);
      case '\'':
        return beginLiteral(p + 1, STRING, false, '\'', tSINGLE_QUOTED_STRING_BEG);
      case '`':
        if (myExpr == Expr.FNAME || myExpr == Expr.DOT_OR_COLON) return token(p + 1, tIDENTIFIER, Expr.ARG);
        return beginLiteral(p + 1, XSTRING, true, '`', tXSTRING_BEG);
      case ':':
        return lexColon(p);
      case '?':
        return lexQuestion(p);
      case '=':
        if (startsWith(p, "===")) return token(p + 3, tEQQ, Expr.BEG);
        if (startsWith(p, "==")) return token(p + 2, tEQ, Expr.BEG);
        if (startsWith(p, "=~")) return token(p + 2, tMATCH, Expr.BEG);
        if (startsWith(p, "=>")) return token(p + 2, tASSOC, Expr.BEG);
        if (myLast == tIDENTIFIER && myLastIdentifier != null) myLocals.add(myLastIdentifier);
        return token(p + 1, tASSGN, Expr.BEG);
      case '!':
        if (myExpr == Expr.FNAME && at(p + 1) == '@') return token(p + 2, tNOT_OP, Expr.ARG);
        if (at(p + 1) == '=') return token(p + 2, tNEQ, Expr.BEG);
        if (at(p + 1) == '~') return token(p + 2, tNMATCH, Expr.BEG);
        return token(p + 1, tEXCLAMATION, Expr.BEG);
      case '<':
        if (startsWith(p, "<=>")) return token(p + 3, tCMP, Expr.BEG);
        if (startsWith(p, "<=")) return token(p + 2, tLEQ, Expr.BEG);
        if (startsWith(p, "<<=")) return token(p + 3, tOP_ASGN, Expr.BEG);
        if (startsWith(p, "<<")) {
          int idEnd = heredocIdEnd(p);
          if (idEnd > 0) {
            myHM.register(myBuffer.subSequence(p, idEnd).toString());
            return token(idEnd, tHEREDOC_ID, Expr.END);
          }
          return token(p + 2, tLSHFT, Expr.BEG);
        }
        return token(p + 1, tLT, Expr.BEG);
      case '>':
        if (startsWith(p, ">=")) return token(p + 2, tGEQ, Expr.BEG);
        if (startsWith(p, ">>=")) return token(p + 3, tOP_ASGN, Expr.BEG);
        if (startsWith(p, ">>")) return token(p + 2, tRSHFT, Expr.BEG);
        return token(p + 1, tGT, Expr.BEG);
      case '+':
      case '-':
        return lexPlusMinus(p, c);
      case '*':
        return lexStar(p);
      case '/':
        if (myExpr == Expr.FNAME) return token(p + 1, tDIV, Expr.ARG);
        if (startsOperand(p + 1)) return beginLiteral(p + 1, REGEXP, true, '/', tREGEXP_BEG);
        if (at(p + 1) == '=') return token(p + 2, tOP_ASGN, Expr.BEG);
        return token(p + 1, tDIV, Expr.BEG);
      case '%':
        return lexPercent(p);
      case '&':
        if (startsWith(p, "&&=")) return token(p + 3, tAND_OP_ASGN, Expr.BEG);
        if (startsWith(p, "&&")) return token(p + 2, tAND, Expr.BEG);
        if (startsWith(p, "&=")) return token(p + 2, tOP_ASGN, Expr.BEG);
        if (at(p + 1) == '.' && myRuby19 && !Character.isDigit(at(p + 2))) {
          return token(p + 2, tDOTQ, Expr.DOT_OR_COLON);
        }
        if (myExpr == Expr.FNAME) return token(p + 1, tBIT_AND, Expr.ARG);
        return token(p + 1, startsOperand(p + 1) ? tAMPER : tBIT_AND, Expr.BEG);
      case '|':
        if (myBlockParamsPossible || myInBlockParams) {
          myInBlockParams = !myInBlockParams;
          return token(p + 1, tPIPE, Expr.BEG);
        }
        if (startsWith(p, "||=")) return token(p + 3, tOR_OP_ASGN, Expr.BEG);
        if (startsWith(p, "||")) return token(p + 2, tOR, Expr.BEG);
        if (startsWith(p, "|=")) return token(p + 2, tOP_ASGN, Expr.BEG);
        return token(p + 1, tBIT_OR, myExpr == Expr.FNAME ? Expr.ARG : Expr.BEG);
      case '^':
        if (at(p + 1) == '=') return token(p + 2, tOP_ASGN, Expr.BEG);
        return token(p + 1, tXOR, myExpr == Expr.FNAME ? Expr.ARG : Expr.BEG);
      case '~':
        if (myExpr == Expr.FNAME && at(p + 1) == '@') return token(p + 2, tUTILDE_OP, Expr.ARG);
        return token(p + 1, tTILDE, myExpr == Expr.FNAME ? Expr.ARG : Expr.BEG);
      case '.':
        if (startsWith(p, "...")) return token(p + 3, isBeg() && atLeast(LanguageLevel.RUBY27) ? tBDOT3 : tDOT3, Expr.BEG);
        if (startsWith(p, "..")) return token(p + 2, isBeg() && atLeast(LanguageLevel.RUBY27) ? tBDOT2 : tDOT2, Expr.BEG);
        return token(p + 1, tDOT, Expr.DOT_OR_COLON);
      case ',':
        return token(p + 1, tCOMMA, Expr.BEG);
      case ';':
        myTernaryDepth = 0;
        return token(p + 1, tSEMICOLON, Expr.BEG);
      case '(':
        return lexLeftParen(p);
      case ')':
        return token(p + 1, tRPAREN, Expr.END);
      case '[':
        if (myExpr == Expr.FNAME || myExpr == Expr.DOT_OR_COLON) {
          if (startsWith(p, "[]=")) return token(p + 3, tASET, Expr.ARG);
          if (startsWith(p, "[]")) return token(p + 2, tAREF, Expr.ARG);
        }
        return token(p + 1, !mySpaceSeen && !isBeg() && myLast != null ? tfLBRACK : tLBRACK, Expr.BEG);
      case ']':
        return token(p + 1, tRBRACK, Expr.END);
      case '{':
        if (frame != null) frame.braceCounter++;
        myBlockParamsPossible = true;
        return token(p + 1, myLast == kRETURN || myLast == kBREAK || myLast == kNEXT ? tfLBRACE : tLBRACE, Expr.BEG);
      case '}':
        if (frame != null) {
          if (frame.braceCounter == 0) {
            myFrames.pop();
            restore(frame);
            return token(p + 1, tSTRING_DEND, myExpr);
          }
          frame.braceCounter--;
        }
        return token(p + 1, tRBRACE, Expr.END);
      default:
        return token(p + 1, TokenType.BAD_CHARACTER, myExpr);
    }
  }

  private int blockCommentEnd(int p) {
    int i = lineEnd(p);
    while (i < myEnd) {
      i = myBuffer.charAt(i) == '\r' ? i + 2 : i + 1;
      if (startsWith(i, "=end") && (i + 4 >= myEnd || Character.isWhitespace(at(i + 4)))) {
        return lineEnd(i);
      }
      i = lineEnd(i);
    }
    return myEnd;
  }

  private IElementType lexIdentifier(int p) {
    int end = skipIdent(p);
    if ((at(end) == '?' || at(end) == '!') && (at(end + 1) != '=' || at(end + 2) == '=' || at(end + 2) == '~' || at(end + 2) == '>')) {
      end++;
    }
    if (myExpr == Expr.FNAME && at(end) == '=' && "=~>".indexOf(at(end + 1)) < 0 && at(end - 1) != '?' && at(end - 1) != '!') {
      end++;
    }
    final String text = myBuffer.subSequence(p, end).toString();
    final boolean fid = text.endsWith("?") || text.endsWith("!");
    final boolean constant = Character.isUpperCase(text.charAt(0));

    myLastIdentifier = null;
    if (myExpr == Expr.DOT_OR_COLON) {
      return token(end, fid ? tFID : constant ? tCONSTANT : tIDENTIFIER, Expr.ARG);
    }
    // a label such as "if: 1" or "key: value"
    if (myRuby19 && myTernaryDepth == 0 && at(end) == ':' && at(end + 1) != ':' && myExpr != Expr.FNAME) {
      myLabelColonNext = true;
      return token(end, fid ? tFID : constant ? tCONSTANT : tIDENTIFIER, Expr.ARG);
    }
    IElementType keyword = KEYWORDS.get(text);
    if (keyword != null) {
      if (myExpr == Expr.FNAME) return token(end, keyword, Expr.END);
      return lexKeyword(end, keyword);
    }
    if (atLeast(LanguageLevel.RUBY27) && text.length() == 2 && text.charAt(0) == '_' &&
        text.charAt(1) >= '1' && text.charAt(1) <= '9') {
      return token(end, tNUMPARAM, Expr.END);
    }
    IElementType type = fid ? tFID : constant ? tCONSTANT : tIDENTIFIER;
    myLastIdentifier = text;
    // the first name after alias is followed by another: "alias a= b="
    if (myExpr == Expr.FNAME) return token(end, type, myLast == kALIAS ? Expr.FNAME : Expr.END);
    if (type == tIDENTIFIER && myLocals.contains(text)) {
      return token(end, type, Expr.END);
    }
    return token(end, type, isBeg() ? Expr.CMD_ARG : Expr.ARG);
  }

  private IElementType lexKeyword(int end, IElementType keyword) {
    // after return, break or next (MID) an if is a modifier: "return unless x"
    final boolean beg = myExpr == Expr.BEG || myExpr == Expr.CLASS;
    trackScopes(keyword, beg);
    if (keyword == kIF) return token(end, beg ? kIF : kIF_MOD, Expr.BEG);
    if (keyword == kUNLESS) return token(end, beg ? kUNLESS : kUNLESS_MOD, Expr.BEG);
    if (keyword == kWHILE) return token(end, beg ? kWHILE : kWHILE_MOD, Expr.BEG);
    if (keyword == kUNTIL) return token(end, beg ? kUNTIL : kUNTIL_MOD, Expr.BEG);
    if (keyword == kRESCUE) return token(end, beg ? kRESCUE : kRESCUE_MOD, Expr.MID);
    if (keyword == kDEF) myDefState = DEF_KEYWORD;
    if (keyword == kDEF || keyword == kALIAS || keyword == kUNDEF) return token(end, keyword, Expr.FNAME);
    if (keyword == kCLASS) return token(end, keyword, Expr.CLASS);
    if (keyword == kDO) {
      myBlockParamsPossible = true;
      return token(end, keyword, Expr.BEG);
    }
    if (keyword == kEND || keyword == kSELF || keyword == kNIL || keyword == kTRUE || keyword == kFALSE ||
        keyword == kREDO || keyword == kRETRY || keyword == k__FILE__ || keyword == k__LINE__ || keyword == k__ENCODING__) {
      return token(end, keyword, Expr.END);
    }
    if (keyword == kRETURN || keyword == kBREAK || keyword == kNEXT) return token(end, keyword, Expr.MID);
    if (keyword == kSUPER || keyword == kYIELD || keyword == kDEFINED) return token(end, keyword, Expr.ARG);
    return token(end, keyword, Expr.BEG);
  }

  private void trackScopes(IElementType keyword, boolean beg) {
    if (keyword == kDEF) {
      myDefOpenEnds.push(myOpenEnds);
      myOuterLocals.push(new HashSet<>(myLocals));
      myLocals.clear();
    }
    if (keyword == kDEF || keyword == kCLASS || keyword == kMODULE || keyword == kCASE || keyword == kBEGIN || keyword == kFOR ||
        keyword == kDO || beg && (keyword == kIF || keyword == kUNLESS || keyword == kWHILE || keyword == kUNTIL)) {
      myOpenEnds++;
    }
    if (keyword == kEND && myOpenEnds > 0 && --myOpenEnds == (myDefOpenEnds.isEmpty() ? -1 : myDefOpenEnds.peek())) {
      myDefOpenEnds.pop();
      myLocals.clear();
      myLocals.addAll(myOuterLocals.pop());
    }
  }

  private IElementType lexNumber(int p) {
    int i = p;
    if (at(i) == '0' && "xXbBoOdD".indexOf(at(i + 1)) >= 0 && at(i + 1) != 0) {
      i += 2;
      while (i < myEnd && (Character.isLetterOrDigit(at(i)) || at(i) == '_')) i++;
      return token(i, tINTEGER, Expr.END);
    }
    while (Character.isDigit(at(i)) || at(i) == '_' && Character.isDigit(at(i + 1))) i++;
    boolean isFloat = false;
    if (at(i) == '.' && Character.isDigit(at(i + 1))) {
      isFloat = true;
      i++;
      while (Character.isDigit(at(i)) || at(i) == '_' && Character.isDigit(at(i + 1))) i++;
    }
    if ((at(i) == 'e' || at(i) == 'E') &&
        (Character.isDigit(at(i + 1)) || (at(i + 1) == '+' || at(i + 1) == '-') && Character.isDigit(at(i + 2)))) {
      isFloat = true;
      i += 2;
      while (Character.isDigit(at(i)) || at(i) == '_' && Character.isDigit(at(i + 1))) i++;
    }
    return token(i, isFloat ? tFLOAT : tINTEGER, Expr.END);
  }

  private IElementType lexGlobal(int p) {
    char c = at(p + 1);
    if (isIdentStart(c)) return token(skipIdent(p + 1), tGVAR, Expr.END);
    if (c >= '1' && c <= '9') {
      int i = p + 1;
      while (Character.isDigit(at(i))) i++;
      return token(i, tNTH_REF, Expr.END);
    }
    if ("&`'+".indexOf(c) >= 0 && p + 1 < myEnd) return token(p + 2, tBACK_REF, Expr.END);
    if (c == '-' && isIdentChar(at(p + 2))) return token(p + 3, tGVAR, Expr.END);
    if ("~*$?!@/\\;,.=:<>\"0_".indexOf(c) >= 0 && p + 1 < myEnd) return token(p + 2, tGVAR, Expr.END);
    return token(p + 1, TokenType.BAD_CHARACTER, myExpr);
  }

  private IElementType lexColon(int p) {
    if (at(p + 1) == ':') {
      IElementType type = isBeg() || isArg() && mySpaceSeen ? tCOLON3 : tCOLON2;
      return token(p + 2, type, Expr.DOT_OR_COLON);
    }
    if (myLabelColonNext) {
      myLabelColonNext = false;
      return token(p + 1, tCOLON, Expr.BEG);
    }
    char next = at(p + 1);
    boolean symbolStart = next == '"' || next == '\'' || isIdentStart(next) || next == '@' || next == '$' ||
                          "+-*/%<>=!~[`^&|".indexOf(next) >= 0 && next != 0;
    if (symbolStart && !(myExpr == Expr.END && !mySpaceSeen) && !(myTernaryDepth > 0 && p > myStart && isSpace(at(p - 1)) && !isBeg())) {
      if (next == '"' || next == '\'') return token(p + 1, tSYMBEG, Expr.BEG);
      return token(p + 1, tSYMBEG, Expr.FNAME);
    }
    if (myTernaryDepth > 0) myTernaryDepth--;
    return token(p + 1, tCOLON, Expr.BEG);
  }

  private IElementType lexQuestion(int p) {
    char next = at(p + 1);
    boolean ternary = myExpr == Expr.END || myExpr == Expr.FNAME || p + 1 >= myEnd || Character.isWhitespace(next) ||
                      isIdentChar(next) && isIdentChar(at(p + 2)) || isArg() && !mySpaceSeen;
    if (!ternary) {
      int end = next == '\\' ? Math.abs(escapeEnd(p + 1)) : p + 2 + (Character.isHighSurrogate(next) ? 1 : 0);
      return token(end, myRuby19 ? tONE_CHARACTER_STRING : tINTEGER, Expr.END);
    }
    myTernaryDepth++;
    return token(p + 1, tQUESTION, Expr.BEG);
  }

  private IElementType lexPlusMinus(int p, char c) {
    if (myExpr == Expr.FNAME || myExpr == Expr.DOT_OR_COLON) {
      if (at(p + 1) == '@') return token(p + 2, c == '+' ? tUPLUS_OP : tUMINUS_OP, Expr.ARG);
      return token(p + 1, c == '+' ? tPLUS : tMINUS, Expr.ARG);
    }
    if (at(p + 1) == '=') return token(p + 2, tOP_ASGN, Expr.BEG);
    if (c == '-' && at(p + 1) == '>' && myRuby19) return token(p + 2, tARROW, Expr.END);
    if (startsOperand(p + 1)) return token(p + 1, c == '+' ? tUPLUS : tUMINUS, Expr.BEG);
    return token(p + 1, c == '+' ? tPLUS : tMINUS, Expr.BEG);
  }

  private IElementType lexStar(int p) {
    if (startsWith(p, "**")) {
      if (at(p + 2) == '=') return token(p + 3, tOP_ASGN, Expr.BEG);
      if (myExpr == Expr.FNAME) return token(p + 2, tPOW, Expr.ARG);
      boolean splat = atLeast(LanguageLevel.RUBY20) && startsOperand(p + 2);
      return token(p + 2, splat ? tDOUBLE_STAR : tPOW, Expr.BEG);
    }
    if (at(p + 1) == '=') return token(p + 2, tOP_ASGN, Expr.BEG);
    if (myExpr == Expr.FNAME) return token(p + 1, tMULT, Expr.ARG);
    return token(p + 1, startsOperand(p + 1) ? tSTAR : tMULT, Expr.BEG);
  }

  private IElementType lexLeftParen(int p) {
    IElementType type;
    if (!mySpaceSeen && (myLast == tIDENTIFIER || myLast == tFID || myLast == tCONSTANT || myLast == kSUPER ||
                         myLast == kYIELD || myLast == kRETURN || myLast == kNEXT || myLast == kBREAK ||
                         myLast == kDEFINED || myLast == kNOT || myLast == tDOT || myLast == tDOTQ)) {
      type = tfLPAREN;
    }
    else if (mySpaceSeen && isArg()) {
      type = tLPAREN_ARG;
    }
    else {
      type = tLPAREN;
    }
    return token(p + 1, type, Expr.BEG);
  }

  private IElementType lexPercent(int p) {
    if (myExpr == Expr.FNAME) return token(p + 1, tPERC, Expr.ARG);
    char kind = at(p + 1);
    boolean literal = isBeg() || isArg() && mySpaceSeen && !isSpace(kind) && kind != '=' && p + 1 < myEnd;
    if (literal) {
      int delimAt = Character.isLetter(kind) ? p + 2 : p + 1;
      char open = at(delimAt);
      if (delimAt < myEnd && !Character.isLetterOrDigit(open) && !Character.isWhitespace(open)) {
        int start = delimAt + 1;
        switch (Character.isLetter(kind) ? kind : 'Q') {
          case 'Q': return beginLiteral(start, STRING, true, open, tDOUBLE_QUOTED_STRING_BEG);
          case 'q':
          case 's': return beginLiteral(start, STRING, false, open, tSINGLE_QUOTED_STRING_BEG);
          case 'x': return beginLiteral(start, XSTRING, true, open, tXSTRING_BEG);
          case 'r': return beginLiteral(start, REGEXP, true, open, tREGEXP_BEG);
          case 'w': return beginLiteral(start, WORDS, false, open, tWORDS_BEG);
          case 'W': return beginLiteral(start, WORDS, true, open, tQWORDS_BEG);
          case 'i':
            if (atLeast(LanguageLevel.RUBY20)) return beginLiteral(start, SYMBOLS, false, open, tSYMBOLS_BEG);
            break;
          case 'I':
            if (atLeast(LanguageLevel.RUBY20)) return beginLiteral(start, SYMBOLS, true, open, tQSYMBOLS_BEG);
            break;
          default:
            break;
        }
      }
    }
    if (at(p + 1) == '=') return token(p + 2, tOP_ASGN, Expr.BEG);
    return token(p + 1, tPERC, Expr.BEG);
  }

  /**
   * The end of a heredoc id such as "<<EOS", "<<-'EOS'" or "<<~EOS" at p, or -1 when "<<" is a shift here.
   */
  private int heredocIdEnd(int p) {
    if (myExpr == Expr.END || myExpr == Expr.CLASS || myExpr == Expr.DOT_OR_COLON || myExpr == Expr.FNAME) return -1;
    if (isArg() && !mySpaceSeen) return -1;
    int i = p + 2;
    char c = at(i);
    if (c == '-' || c == '~' && myRuby19) {
      i++;
      c = at(i);
    }
    if (c == '"' || c == '\'' || c == '`') {
      int j = i + 1;
      while (j < myEnd && at(j) != c && at(j) != '\n') j++;
      return at(j) == c && j > i + 1 ? j + 1 : -1;
    }
    if (isIdentChar(c)) return skipIdent(i);
    return -1;
  }

  // ---- literals

  private Frame push(int kind, boolean interpolated, char open, char close) {
    Frame frame = new Frame();
    frame.yyState = kind;
    frame.interpolated = interpolated;
    frame.open = open;
    frame.close = close;
    frame.lexState = new LexState(myExpr, myTernaryDepth);
    myFrames.push(frame);
    myTernaryDepth = 0;
    return frame;
  }

  private void restore(Frame frame) {
    myExpr = frame.lexState.expr;
    myTernaryDepth = frame.lexState.ternaryDepth;
  }

  private static char closing(char open) {
    switch (open) {
      case '(': return ')';
      case '[': return ']';
      case '{': return '}';
      case '<': return '>';
      default: return open;
    }
  }

  private IElementType beginLiteral(int end, int kind, boolean interpolated, char open, IElementType type) {
    char close = closing(open);
    push(kind, interpolated, close == open ? 0 : open, close);
    return token(end, type, myExpr);
  }

  private static IElementType contentType(int kind) {
    switch (kind) {
      case REGEXP: return tREGEXP_CONTENT;
      case WORDS: return tWORDS_CONTENT;
      case SYMBOLS: return tSYMBOLS_CONTENT;
      case HEREDOC: return tHEREDOC_CONTENT;
      default: return tSTRING_CONTENT;
    }
  }

  private IElementType lexLiteral(Frame frame) {
    final int p = myPos;
    final int kind = frame.yyState;
    final char c = myBuffer.charAt(p);

    if (frame.dvar) {
      frame.dvar = false;
      if (c == '@') {
        if (at(p + 1) == '@') return token(skipIdent(p + 2), tCVAR, myExpr);
        return token(skipIdent(p + 1), tIVAR, myExpr);
      }
      return lexGlobal(p);
    }
    if (kind == HEREDOC && (atLineStart(p) || frame.ending)) {
      IElementType end = heredocEnd(frame, p);
      if (end != null) return end;
    }
    if (kind != HEREDOC && c == frame.close && frame.depth == 0) {
      myFrames.pop();
      restore(frame);
      return endLiteral(frame, p + 1);
    }
    if (frame.interpolated && c == '#') {
      char next = at(p + 1);
      if (next == '{') {
        myPos = p + 2;
        Frame code = push(CODE, false, (char)0, (char)0);
        code.braceCounter = 0;
        myExpr = Expr.BEG;
        return tSTRING_DBEG;
      }
      if (next == '@' && (isIdentStart(at(p + 2)) || at(p + 2) == '@' && isIdentStart(at(p + 3))) ||
          next == '$' && (isIdentStart(at(p + 2)) || "~*$?!@/\\;,.=:<>\"&`'+0123456789".indexOf(at(p + 2)) >= 0 && p + 2 < myEnd)) {
        frame.dvar = true;
        return token(p + 1, tSTRING_DVAR, myExpr);
      }
    }
    if ((kind == WORDS || kind == SYMBOLS) && Character.isWhitespace(c)) {
      int i = p;
      while (i < myEnd && Character.isWhitespace(at(i))) i++;
      return token(i, tWHITE_SPACE, myExpr);
    }
    if (c == '\\' && kind != REGEXP && kind != WORDS && kind != SYMBOLS) {
      if (frame.interpolated) {
        int end = escapeEnd(p);
        return token(Math.abs(end), end < 0 ? tINVALID_ESCAPE_SEQUENCE : tESCAPE_SEQUENCE, myExpr);
      }
      if (at(p + 1) == '\\' || at(p + 1) == frame.close || frame.open != 0 && at(p + 1) == frame.open) {
        return token(p + 2, tESCAPE_SEQUENCE, myExpr);
      }
    }
    // content up to the next delimiter, escape, substitution or line end of a heredoc
    int i = p;
    while (i < myEnd) {
      char ch = myBuffer.charAt(i);
      if (kind == HEREDOC) {
        if (ch == '\n') {
          i++;
          break;
        }
      }
      else if (ch == frame.close && frame.depth == 0) {
        break;
      }
      else if (frame.open != 0 && ch == frame.open) {
        frame.depth++;
      }
      else if (ch == frame.close) {
        frame.depth--;
      }
      if (i > p && frame.interpolated && ch == '#' && "{@$".indexOf(at(i + 1)) >= 0) break;
      if (ch == '\\') {
        if (i > p && kind != REGEXP && kind != WORDS && kind != SYMBOLS && (frame.interpolated || at(i + 1) == '\\' ||
                                                                           at(i + 1) == frame.close ||
                                                                           frame.open != 0 && at(i + 1) == frame.open)) {
          break;
        }
        if (kind == REGEXP || kind == WORDS || kind == SYMBOLS) {
          i++;
        }
      }
      if ((kind == WORDS || kind == SYMBOLS) && Character.isWhitespace(ch)) break;
      i++;
    }
    return token(Math.min(Math.max(i, p + 1), myEnd), contentType(kind), myExpr);
  }

  private IElementType endLiteral(Frame frame, int end) {
    switch (frame.yyState) {
      case REGEXP:
        while (end < myEnd && Character.isLetter(at(end))) end++;
        return token(end, tREGEXP_END, Expr.END);
      case WORDS:
        return token(end, tWORDS_END, Expr.END);
      case SYMBOLS:
        return token(end, tSYMBOLS_END, Expr.END);
      default:
        if (at(end) == ':' && at(end + 1) != ':' && atLeast(LanguageLevel.RUBY22) && myTernaryDepth == 0 &&
            frame.yyState == STRING && (frame.lexState.expr == Expr.BEG || frame.lexState.expr == Expr.MID ||
                                        isArg(frame.lexState.expr))) {
          myLabelColonNext = true;
        }
        return token(end, tSTRING_END, Expr.END);
    }
  }

  private static boolean isArg(Expr expr) {
    return expr == Expr.ARG || expr == Expr.CMD_ARG;
  }

  /**
   * At a line start of a heredoc body: the end token when the line is the heredoc's terminator, its
   * indent first as white space.
   */
  private IElementType heredocEnd(Frame frame, int p) {
    HeredocsManager.Heredoc heredoc = frame.heredoc;
    int i = p;
    if (heredoc.indented) {
      while (isSpace(at(i))) i++;
    }
    if (!startsWith(i, heredoc.id)) return null;
    int after = i + heredoc.id.length();
    if (!(after == myEnd || isNewline(after))) return null;
    if (i > p) {
      frame.ending = true;
      return token(i, tWHITE_SPACE, myExpr);
    }
    myFrames.pop();
    return token(after, heredoc.indented ? tHEREDOC_INDENTED_END : tHEREDOC_END, Expr.END);
  }

  /**
   * The end of the escape sequence at p (a backslash), or minus that end when it is not a valid one.
   */
  private int escapeEnd(int p) {
    int i = p + 1;
    if (i >= myEnd) return -i;
    char c = myBuffer.charAt(i);
    switch (c) {
      case 'x': {
        int j = i + 1;
        while (j < i + 3 && isHex(at(j))) j++;
        return j == i + 1 ? -j : j;
      }
      case 'u': {
        if (at(i + 1) == '{') {
          int j = i + 2;
          while (j < myEnd && (isHex(at(j)) || at(j) == ' ')) j++;
          return at(j) == '}' && j > i + 2 ? j + 1 : -(j);
        }
        int j = i + 1;
        while (j < i + 5 && isHex(at(j))) j++;
        return j == i + 5 ? j : -j;
      }
      case 'c':
        return i + 1 < myEnd ? (at(i + 1) == '\\' ? Math.abs(escapeEnd(i + 1)) : i + 2) : -(i + 1);
      case 'C':
      case 'M':
        if (at(i + 1) != '-' || i + 2 >= myEnd) return -(i + 1);
        return at(i + 2) == '\\' ? Math.abs(escapeEnd(i + 2)) : i + 3;
      case '\r':
        return at(i + 1) == '\n' ? i + 2 : i + 1;
      default:
        if (c >= '0' && c <= '7') {
          int j = i + 1;
          while (j < i + 3 && at(j) >= '0' && at(j) <= '7') j++;
          return j;
        }
        return i + 1 + (Character.isHighSurrogate(c) ? 1 : 0);
    }
  }

  private static boolean isHex(char c) {
    return Character.digit(c, 16) >= 0 && c < 128;
  }
}
