// Stand-in for the Sass plug-in: the SCSS parser definition (its lexer, parser and PSI, only what the Ruby plug-in reads).
package org.jetbrains.plugins.scss;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.StylesheetFile;
import com.intellij.psi.css.impl.CssImportImpl;
import com.intellij.psi.css.impl.CssStringImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Parses SCSS as far as the Ruby plug-in reads it: each @import rule (CssImport) with its quoted paths (CssString); the rest
 * of a stylesheet stays a flat run of tokens. Sass, the indented form, differs in that a line break ends a rule and a path
 * may go unquoted (SASSParserDefinition).
 */
public class SCSSParserDefinition implements ParserDefinition {
  private final Language myLanguage;
  private final boolean myIndented;
  private final IFileElementType myFile;
  final IElementType myComment;
  final IElementType myString;
  final IElementType myUrl;
  final IElementType myAtKeyword;
  final IElementType myIdentifier;
  final IElementType mySemicolon;
  final IElementType myComma;
  final IElementType myPunctuation;
  final IElementType myNewLine;
  final IElementType myImport;
  final IElementType myImportPath;

  public SCSSParserDefinition() {
    this(SCSSLanguage.INSTANCE, false);
  }

  protected SCSSParserDefinition(Language language, boolean indented) {
    myLanguage = language;
    myIndented = indented;
    String prefix = language.getID() + "_";
    myFile = new IFileElementType(prefix + "FILE", language);
    myComment = new IElementType(prefix + "COMMENT", language);
    myString = new IElementType(prefix + "STRING", language);
    myUrl = new IElementType(prefix + "URL", language);
    myAtKeyword = new IElementType(prefix + "AT_KEYWORD", language);
    myIdentifier = new IElementType(prefix + "IDENTIFIER", language);
    mySemicolon = new IElementType(prefix + "SEMICOLON", language);
    myComma = new IElementType(prefix + "COMMA", language);
    myPunctuation = new IElementType(prefix + "PUNCTUATION", language);
    myNewLine = new IElementType(prefix + "NEW_LINE", language);
    myImport = new IElementType(prefix + "IMPORT", language);
    myImportPath = new IElementType(prefix + "IMPORT_PATH", language);
  }

  @Override
  public Lexer createLexer(Project project) {
    return new StylesheetLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    // Only @import rules get nodes; every other token stays a direct child of the file. The Sass
    // plug-in's parser builds full rule sets, declarations and expressions there.
    return (root, builder) -> {
      PsiBuilder.Marker file = builder.mark();
      while (!builder.eof()) {
        // Any at-keyword other than @import, such as @mixin or @include, is passed over as a plain
        // token, so this tree has no structure for it, unlike the Sass plug-in's PSI.
        if (builder.getTokenType() == myAtKeyword && "@import".equalsIgnoreCase(builder.getTokenText())) parseImport(builder);
        else builder.advanceLexer();
      }
      file.done(root);
      return builder.getTreeBuilt();
    };
  }

  /** @import and its paths, separated by commas, up to the semicolon (SCSS) or the line's end (Sass). */
  private void parseImport(PsiBuilder builder) {
    PsiBuilder.Marker rule = builder.mark();
    builder.advanceLexer();
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      if (type == myString || myIndented && type == myIdentifier) {
        PsiBuilder.Marker path = builder.mark();
        builder.advanceLexer();
        path.done(myImportPath);
      }
      else if (type == myComma || type == myUrl) builder.advanceLexer();
      else {
        if (type == mySemicolon) builder.advanceLexer();
        break;
      }
    }
    rule.done(myImport);
  }

  @Override
  public IFileElementType getFileNodeType() {
    return myFile;
  }

  /** In Sass a line break ends a rule, so the parser sees it; in SCSS it is white space. */
  @Override
  public TokenSet getWhitespaceTokens() {
    return myIndented ? TokenSet.create(TokenType.WHITE_SPACE) : TokenSet.create(TokenType.WHITE_SPACE, myNewLine);
  }

  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.create(myComment);
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.create(myString);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    if (node.getElementType() == myImport) return new CssImportImpl(node);
    if (node.getElementType() == myImportPath) return new CssStringImpl(node);
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new StylesheetFileImpl(viewProvider, myLanguage);
  }

  /** A Sass or SCSS stylesheet. */
  static final class StylesheetFileImpl extends PsiFileBase implements StylesheetFile {
    StylesheetFileImpl(FileViewProvider viewProvider, Language language) {
      super(viewProvider, language);
    }

    @Override
    public FileType getFileType() {
      return getViewProvider().getFileType();
    }
  }

  /**
   * Comments (block and line), quoted strings, url(...), at-keywords, line breaks, white space, the punctuation ; , { } ( ) :
   * and, between them, identifiers (words, numbers, variables, unquoted paths).
   */
  private final class StylesheetLexer extends LexerBase {
    private static final String PUNCTUATION = ";,{}():";
    private CharSequence myBuffer = "";
    private int myEnd;
    private int myStart;
    private int myTokenEnd;
    private IElementType myType;

    @Override
    public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
      myBuffer = buffer;
      myEnd = endOffset;
      myTokenEnd = startOffset;
      advance();
    }

    @Override
    public void advance() {
      myStart = myTokenEnd;
      if (myStart >= myEnd) {
        myType = null;
        return;
      }
      char c = myBuffer.charAt(myStart);
      int i = myStart + 1;
      if (startsWith(myStart, "/*")) {
        int close = indexOf("*/", myStart + 2);
        i = close < 0 ? myEnd : close + 2;
        myType = myComment;
      }
      else if (startsWith(myStart, "//")) {
        while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
        myType = myComment;
      }
      else if (c == '"' || c == '\'') {
        while (i < myEnd && myBuffer.charAt(i) != c && myBuffer.charAt(i) != '\n') i += myBuffer.charAt(i) == '\\' ? 2 : 1;
        i = Math.min(i < myEnd && myBuffer.charAt(i) == c ? i + 1 : i, myEnd);
        myType = myString;
      }
      else if (c == '\n') {
        while (i < myEnd && (myBuffer.charAt(i) == '\n' || myBuffer.charAt(i) == '\r')) i++;
        myType = myNewLine;
      }
      else if (Character.isWhitespace(c)) {
        while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i)) && myBuffer.charAt(i) != '\n') i++;
        myType = TokenType.WHITE_SPACE;
      }
      else if (PUNCTUATION.indexOf(c) >= 0) {
        myType = c == ';' ? mySemicolon : c == ',' ? myComma : myPunctuation;
      }
      else {
        while (i < myEnd && !Character.isWhitespace(myBuffer.charAt(i)) && PUNCTUATION.indexOf(myBuffer.charAt(i)) < 0
               && "\"'".indexOf(myBuffer.charAt(i)) < 0 && !startsWith(i, "//") && !startsWith(i, "/*")) {
          i++;
        }
        String word = myBuffer.subSequence(myStart, i).toString();
        if (word.equalsIgnoreCase("url") && i < myEnd && myBuffer.charAt(i) == '(') {
          int close = indexOf(")", i);
          i = close < 0 ? myEnd : close + 1;
          myType = myUrl;
        }
        else {
          myType = c == '@' ? myAtKeyword : myIdentifier;
        }
      }
      myTokenEnd = i;
    }

    private boolean startsWith(int offset, String text) {
      return offset + text.length() <= myEnd && myBuffer.subSequence(offset, offset + text.length()).toString().equals(text);
    }

    private int indexOf(String text, int from) {
      for (int i = from; i + text.length() <= myEnd; i++) {
        if (startsWith(i, text)) return i;
      }
      return -1;
    }

    @Override
    public int getState() {
      return 0;
    }

    @Override
    public IElementType getTokenType() {
      return myType;
    }

    @Override
    public int getTokenStart() {
      return myStart;
    }

    @Override
    public int getTokenEnd() {
      return myTokenEnd;
    }

    @Override
    public CharSequence getBufferSequence() {
      return myBuffer;
    }

    @Override
    public int getBufferEnd() {
      return myEnd;
    }
  }
}
