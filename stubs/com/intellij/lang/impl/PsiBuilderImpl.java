// Stand-in for the host platform's com.intellij.lang.impl.PsiBuilderImpl.
package com.intellij.lang.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The builder: lexes the whole text first, hands the parser the tokens that are neither whitespace
 * nor comments, keeps the parser's markers in the order they were set and done, and then builds a
 * tree of composite nodes (the done markers) and leaves (every token).
 */
public class PsiBuilderImpl implements PsiBuilder {
  private final Project myProject;
  private final ParserDefinition myParserDefinition;
  private final Lexer myLexer;
  private final CharSequence myText;
  private final ASTNode myChameleon;
  private final TokenSet myWhitespaces;
  private TokenSet myComments;
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();

  private IElementType[] myTypes;
  private IElementType[] myLeafTypes;
  private int[] myStarts;
  private int myCount;
  private int myCurrent;

  /** Start markers and done markers, in the order of the parse (a preceding marker goes before). */
  private final List<Object> myProduction = new ArrayList<>();
  private StartMarker myLatestDone;
  private boolean myDebugMode;

  public PsiBuilderImpl(Project project, ParserDefinition parserDefinition, Lexer lexer, ASTNode chameleon, CharSequence text) {
    myProject = project;
    myParserDefinition = parserDefinition;
    myLexer = lexer != null ? lexer : parserDefinition.createLexer(project);
    myText = text;
    myChameleon = chameleon;
    myWhitespaces = parserDefinition != null ? parserDefinition.getWhitespaceTokens() : TokenSet.create(TokenType.WHITE_SPACE);
    myComments = parserDefinition != null ? parserDefinition.getCommentTokens() : TokenSet.EMPTY;
    lex();
  }

  public PsiBuilderImpl(Project project, ParserDefinition parserDefinition, Lexer lexer, CharSequence text) {
    this(project, parserDefinition, lexer, null, text);
  }

  private void lex() {
    myTypes = new IElementType[256];
    myLeafTypes = new IElementType[256];
    myStarts = new int[257];
    myCount = 0;
    myLexer.start(myText, 0, myText.length(), 0);
    int end = 0;
    while (true) {
      IElementType type = myLexer.getTokenType();
      if (type == null) break;
      if (myCount + 1 >= myTypes.length) {
        myTypes = Arrays.copyOf(myTypes, myTypes.length * 2);
        myLeafTypes = Arrays.copyOf(myLeafTypes, myLeafTypes.length * 2);
        myStarts = Arrays.copyOf(myStarts, myStarts.length * 2);
      }
      myLeafTypes[myCount] = type;
      myTypes[myCount] = parserTokenType(myLexer);
      myStarts[myCount] = myLexer.getTokenStart();
      end = myLexer.getTokenEnd();
      myCount++;
      myLexer.advance();
    }
    myStarts[myCount] = Math.max(end, myCount == 0 ? 0 : myStarts[myCount - 1]);
  }

  /** The type under which the parser sees the lexer's current token; null hides the token from it. */
  protected IElementType parserTokenType(Lexer lexer) {
    return lexer.getTokenType();
  }

  public Lexer getLexer() {
    return myLexer;
  }

  public ParserDefinition getParserDefinition() {
    return myParserDefinition;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public CharSequence getOriginalText() {
    return myText;
  }

  private boolean isWhitespaceOrComment(IElementType type) {
    return type == null || myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrent < myCount && isWhitespaceOrComment(myTypes[myCurrent])) myCurrent++;
  }

  @Override
  public void advanceLexer() {
    skipWhitespace();
    if (myCurrent < myCount) myCurrent++;
  }

  @Override
  public IElementType getTokenType() {
    skipWhitespace();
    return myCurrent < myCount ? myTypes[myCurrent] : null;
  }

  @Override
  public String getTokenText() {
    skipWhitespace();
    if (myCurrent >= myCount) return null;
    return myText.subSequence(myStarts[myCurrent], myStarts[myCurrent + 1]).toString();
  }

  @Override
  public int getCurrentOffset() {
    skipWhitespace();
    return myCurrent < myCount ? myStarts[myCurrent] : myText.length();
  }

  @Override
  public IElementType lookAhead(int steps) {
    int i = myCurrent;
    while (i < myCount && isWhitespaceOrComment(myTypes[i])) i++;
    while (steps > 0 && i < myCount) {
      i++;
      while (i < myCount && isWhitespaceOrComment(myTypes[i])) i++;
      steps--;
    }
    return i < myCount ? myTypes[i] : null;
  }

  @Override
  public IElementType rawLookup(int steps) {
    int i = myCurrent + steps;
    return i >= 0 && i < myCount ? myTypes[i] : null;
  }

  @Override
  public int rawTokenTypeStart(int steps) {
    int i = myCurrent + steps;
    if (i < 0) return -1;
    return i >= myCount ? myText.length() : myStarts[i];
  }

  @Override
  public int rawTokenIndex() {
    return myCurrent;
  }

  @Override
  public void remapCurrentToken(IElementType type) {
    skipWhitespace();
    if (myCurrent < myCount) {
      if (myLeafTypes[myCurrent] == myTypes[myCurrent]) myLeafTypes[myCurrent] = type;
      myTypes[myCurrent] = type;
    }
  }

  @Override
  public void enforceCommentTokens(TokenSet tokens) {
    myComments = tokens;
  }

  @Override
  public Marker mark() {
    if (!myProduction.isEmpty()) skipWhitespace();
    StartMarker marker = new StartMarker(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(String messageText) {
    mark().error(messageText);
  }

  @Override
  public boolean eof() {
    skipWhitespace();
    return myCurrent >= myCount;
  }

  @Override
  public LighterASTNode getLatestDoneMarker() {
    return myLatestDone;
  }

  @Override
  public void setDebugMode(boolean dbgMode) {
    // The flag is only stored, and nothing in this stub reads it. In debug mode the platform's
    // builder records where each marker was made, for use in its error reports.
    myDebugMode = dbgMode;
  }

  private int indexOf(Object item) {
    for (int i = myProduction.size() - 1; i >= 0; i--) {
      if (myProduction.get(i) == item) return i;
    }
    throw new IllegalStateException("Marker is not in the production: " + item);
  }

  // ---- the tree ----

  @Override
  public ASTNode getTreeBuilt() {
    if (myProduction.isEmpty()) throw new IllegalStateException("The parser set no marker");
    StartMarker root = (StartMarker)myProduction.get(0);
    if (root.myDone == null) throw new IllegalStateException("The root marker is not done");
    Deque<CompositeElement> stack = new ArrayDeque<>();
    int lexeme = 0;
    for (Object item : myProduction) {
      if (item instanceof StartMarker marker) {
        if (marker == root) {
          stack.push(createComposite(marker));
          continue;
        }
        int start = Math.max(lexeme, leftEdge(marker, lexeme));
        lexeme = addTokens(stack.peek(), lexeme, start);
        stack.push(createComposite(marker));
      }
      else {
        StartMarker marker = ((DoneMarker)item).myStart;
        if (marker == root) {
          lexeme = addTokens(stack.peek(), lexeme, myCount);
          break;
        }
        int end = isEmpty(marker) && marker.myRightBinder == null ? lexeme : Math.max(lexeme, rightEdge(marker));
        lexeme = addTokens(stack.peek(), lexeme, end);
        CompositeElement node = stack.pop();
        TreeElement result = node;
        if (marker.myCollapsed) {
          result = marker.myType instanceof ILazyParseableElementType lazy ? ASTFactory.lazy(lazy, node.getText())
                                                                           : ASTFactory.leaf(marker.myType, node.getText());
        }
        stack.peek().rawAddChildren(result);
      }
    }
    // Markers that were never done are silently hung on their parents here. The platform's builder
    // treats a marker left undone as an error.
    while (stack.size() > 1) {
      CompositeElement node = stack.pop();
      stack.peek().rawAddChildren(node);
    }
    CompositeElement rootNode = stack.pop();
    addTokens(rootNode, lexeme, myCount);
    return rootNode;
  }

  private CompositeElement createComposite(StartMarker marker) {
    if (marker.myType == TokenType.ERROR_ELEMENT) return new PsiErrorElementImpl(marker.myErrorMessage);
    return ASTFactory.composite(marker.myType);
  }

  private int addTokens(CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      IElementType type = myLeafTypes[i];
      CharSequence text = myText.subSequence(myStarts[i], myStarts[i + 1]);
      TreeElement leaf = type instanceof ILazyParseableElementType
                         ? ASTFactory.lazy((ILazyParseableElementType)type, text)
                         : ASTFactory.leaf(type, text);
      if (leaf.getClass() == com.intellij.psi.impl.source.tree.LeafPsiElement.class) {
        if (myWhitespaces.contains(type)) leaf = new com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl(type, text);
        else if (myComments.contains(type)) leaf = new com.intellij.psi.impl.source.tree.PsiCommentImpl(type, text);
      }
      parent.rawAddChildren(leaf);
    }
    return Math.max(from, to);
  }

  private boolean isEmpty(StartMarker marker) {
    return marker.myDone != null && marker.myDone.myLexeme <= marker.myLexeme;
  }

  /** An empty node (an error mark, say) goes before the whitespace and comments in front of it. */
  private int emptyPosition(StartMarker marker, int lowest) {
    int position = marker.myLexeme;
    while (position > lowest && isWhitespaceOrComment(myTypes[position - 1])) position--;
    return position;
  }

  private int leftEdge(StartMarker marker, int lowest) {
    int start = marker.myLexeme;
    if (isEmpty(marker) && marker.myLeftBinder == null) return emptyPosition(marker, lowest);
    if (marker.myLeftBinder == null) return start;
    int first = start;
    while (first > lowest && isWhitespaceOrComment(myTypes[first - 1])) first--;
    List<IElementType> tokens = new ArrayList<>(Arrays.asList(myTypes).subList(first, start));
    int base = first;
    int position = marker.myLeftBinder.getEdgePosition(tokens, first == 0, i -> tokenText(base + i));
    return first + Math.max(0, Math.min(tokens.size(), position));
  }

  private int rightEdge(StartMarker marker) {
    int start = marker.myLexeme;
    int end = marker.myDone.myLexeme;
    while (end > start && end <= myCount && isWhitespaceOrComment(myTypes[end - 1])) end--;
    if (marker.myRightBinder == null) return end;
    int last = end;
    while (last < myCount && isWhitespaceOrComment(myTypes[last])) last++;
    List<IElementType> tokens = new ArrayList<>(Arrays.asList(myTypes).subList(end, last));
    int base = end;
    int position = marker.myRightBinder.getEdgePosition(tokens, last == myCount, i -> tokenText(base + i));
    return end + Math.max(0, Math.min(tokens.size(), position));
  }

  private CharSequence tokenText(int i) {
    return myText.subSequence(myStarts[i], myStarts[i + 1]);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  private final class DoneMarker {
    final StartMarker myStart;
    final int myLexeme;

    DoneMarker(StartMarker start, int lexeme) {
      myStart = start;
      myLexeme = lexeme;
    }
  }

  private final class StartMarker implements Marker, LighterASTNode {
    int myLexeme;
    IElementType myType;
    DoneMarker myDone;
    String myErrorMessage;
    boolean myCollapsed;
    WhitespacesAndCommentsBinder myLeftBinder;
    WhitespacesAndCommentsBinder myRightBinder;

    StartMarker(int lexeme) {
      myLexeme = lexeme;
    }

    @Override
    public Marker precede() {
      StartMarker marker = new StartMarker(myLexeme);
      myProduction.add(indexOf(this), marker);
      return marker;
    }

    @Override
    public void drop() {
      myProduction.remove(indexOf(this));
    }

    @Override
    public void rollbackTo() {
      int index = indexOf(this);
      myCurrent = myLexeme;
      myProduction.subList(index, myProduction.size()).clear();
    }

    @Override
    public void done(IElementType type) {
      myType = type;
      // Nothing here checks that markers opened after this one are already done. The platform's
      // builder reports such a marker as an error.
      myDone = new DoneMarker(this, myCurrent);
      myProduction.add(myDone);
      myLatestDone = this;
    }

    @Override
    public void collapse(IElementType type) {
      done(type);
      myCollapsed = true;
    }

    @Override
    public void doneBefore(IElementType type, Marker before) {
      StartMarker next = (StartMarker)before;
      myType = type;
      myDone = new DoneMarker(this, next.myLexeme);
      myProduction.add(indexOf(next), myDone);
      myLatestDone = this;
    }

    @Override
    public void doneBefore(IElementType type, Marker before, String errorMessage) {
      StartMarker next = (StartMarker)before;
      doneBefore(type, before);
      StartMarker error = new StartMarker(next.myLexeme);
      error.myType = TokenType.ERROR_ELEMENT;
      error.myErrorMessage = errorMessage;
      error.myDone = new DoneMarker(error, next.myLexeme);
      int index = indexOf(next);
      myProduction.add(index, error.myDone);
      myProduction.add(index, error);
    }

    @Override
    public void error(String message) {
      myErrorMessage = message;
      done(TokenType.ERROR_ELEMENT);
    }

    @Override
    public void errorBefore(String message, Marker before) {
      myErrorMessage = message;
      doneBefore(TokenType.ERROR_ELEMENT, before);
    }

    @Override
    public void setCustomEdgeTokenBinders(WhitespacesAndCommentsBinder left, WhitespacesAndCommentsBinder right) {
      myLeftBinder = left;
      myRightBinder = right;
    }

    @Override
    public IElementType getTokenType() {
      return myType;
    }

    @Override
    public int getStartOffset() {
      return myLexeme < myCount ? myStarts[myLexeme] : myText.length();
    }

    @Override
    public int getEndOffset() {
      int end = myDone == null ? myCurrent : myDone.myLexeme;
      return end < myCount ? myStarts[end] : myText.length();
    }

    @Override
    public String toString() {
      return "Marker(" + myType + ")";
    }
  }
}
