// Stand-in for the XML plug-in's com.intellij.lang.html.HTMLParserDefinition.
package com.intellij.lang.html;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.html.HtmlDocumentImpl;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.xml.XmlAttributeImpl;
import com.intellij.psi.impl.source.xml.XmlAttributeValueImpl;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlElementType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

/** HTML files: a document of nested tags (a tag that is never closed ends where its parent does) with attributes. */
public class HTMLParserDefinition implements ParserDefinition, XmlElementType {
  public static final IFileElementType HTML_FILE = new IFileElementType("HTML_FILE", HTMLLanguage.INSTANCE);
  private static final Set<String> VOID_ELEMENTS =
    Set.of("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr");

  @Override
  public Lexer createLexer(Project project) {
    return new HtmlLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return (root, builder) -> {
      PsiBuilder.Marker file = builder.mark();
      PsiBuilder.Marker document = builder.mark();
      parseContent(builder, new ArrayDeque<>());
      document.done(HTML_DOCUMENT);
      file.done(root);
      return builder.getTreeBuilt();
    };
  }

  /** Tags and text up to the end tag of one of the open tags. */
  private static void parseContent(PsiBuilder builder, Deque<String> open) {
    while (!builder.eof()) {
      if (builder.getTokenType() == XML_START_TAG_START) {
        parseTag(builder, open);
      }
      else if (builder.getTokenType() == XML_END_TAG_START) {
        if (open.contains(endTagName(builder))) return;
        PsiBuilder.Marker stray = builder.mark();
        skipEndTag(builder);
        stray.error("Closing tag matches nothing");
      }
      else {
        builder.advanceLexer();
      }
    }
  }

  private static String endTagName(PsiBuilder builder) {
    PsiBuilder.Marker start = builder.mark();
    builder.advanceLexer();
    String name = builder.getTokenType() == XML_NAME ? builder.getTokenText().toLowerCase() : "";
    start.rollbackTo();
    return name;
  }

  private static void skipEndTag(PsiBuilder builder) {
    builder.advanceLexer();
    while (!builder.eof() && builder.getTokenType() != XML_TAG_END && builder.getTokenType() != XML_START_TAG_START) builder.advanceLexer();
    if (builder.getTokenType() == XML_TAG_END) builder.advanceLexer();
  }

  private static void parseTag(PsiBuilder builder, Deque<String> open) {
    PsiBuilder.Marker tag = builder.mark();
    builder.advanceLexer();
    String name = builder.getTokenType() == XML_NAME ? builder.getTokenText().toLowerCase() : "";
    if (!name.isEmpty()) builder.advanceLexer();
    while (!builder.eof() && builder.getTokenType() == XML_NAME) parseAttribute(builder);
    if (builder.getTokenType() == XML_EMPTY_ELEMENT_END) {
      builder.advanceLexer();
      tag.done(HTML_TAG);
      return;
    }
    if (builder.getTokenType() != XML_TAG_END) {
      tag.error("Tag start is not closed");
      return;
    }
    builder.advanceLexer();
    // A tag whose end tag is left out runs on until an end tag of an enclosing tag. The platform's
    // HTML parser also closes tags whose end tag HTML lets one omit, such as li or p, when a
    // following sibling begins.
    if (!VOID_ELEMENTS.contains(name)) {
      open.push(name);
      parseContent(builder, open);
      open.pop();
      if (builder.getTokenType() == XML_END_TAG_START && name.equals(endTagName(builder))) skipEndTag(builder);
    }
    tag.done(HTML_TAG);
  }

  private static void parseAttribute(PsiBuilder builder) {
    PsiBuilder.Marker attribute = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == XML_EQ) {
      builder.advanceLexer();
      PsiBuilder.Marker value = builder.mark();
      while (builder.getTokenType() == XML_ATTRIBUTE_VALUE_START_DELIMITER || builder.getTokenType() == XML_ATTRIBUTE_VALUE_TOKEN
             || builder.getTokenType() == XML_ATTRIBUTE_VALUE_END_DELIMITER) {
        boolean end = builder.getTokenType() == XML_ATTRIBUTE_VALUE_END_DELIMITER;
        builder.advanceLexer();
        if (end) break;
      }
      value.done(XML_ATTRIBUTE_VALUE);
    }
    attribute.done(XML_ATTRIBUTE);
  }

  @Override
  public IFileElementType getFileNodeType() {
    return HTML_FILE;
  }

  @Override
  public TokenSet getWhitespaceTokens() {
    return TokenSet.create(TokenType.WHITE_SPACE);
  }

  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.create(XML_COMMENT_CHARACTERS);
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    // This gives a plain XML file node of the HTML file type, whereas the platform's definition
    // makes an HtmlFileImpl.
    return new XmlFileImpl(viewProvider, HTML_FILE);
  }

  /** The nodes of the HTML tree: its document, tags, attributes and their values read as XML PSI. */
  public static class Factory extends ASTFactory {
    @Override
    public CompositeElement createComposite(IElementType type) {
      if (type == HTML_DOCUMENT) return new HtmlDocumentImpl();
      if (type == HTML_TAG) return new XmlTagImpl(HTML_TAG) {};
      if (type == XML_ATTRIBUTE) return new XmlAttributeImpl();
      if (type == XML_ATTRIBUTE_VALUE) return new XmlAttributeValueImpl();
      return null;
    }
  }

  /** Text, white space, comments, and the parts of a tag: its start, name, attributes with their values, and end. */
  public static class HtmlLexer extends LexerBase {
    private CharSequence myBuffer = "";
    private int myEnd;
    private int myStart;
    private int myTokenEnd;
    private IElementType myType;
    /** 0: text; 1: inside a tag; 2: inside a quoted attribute value (the quote is kept in myQuote). */
    private int myState;
    private char myQuote;

    @Override
    public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
      myBuffer = buffer;
      myEnd = endOffset;
      myTokenEnd = startOffset;
      myState = initialState;
      advance();
    }

    @Override
    public int getState() {
      return myState;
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

    private boolean at(int i, String text) {
      return i + text.length() <= myEnd && myBuffer.subSequence(i, i + text.length()).toString().equals(text);
    }

    private int skip(int i, java.util.function.IntPredicate ok) {
      while (i < myEnd && ok.test(myBuffer.charAt(i))) i++;
      return i;
    }

    @Override
    public void advance() {
      myStart = myTokenEnd;
      int i = myStart;
      if (i >= myEnd) {
        myType = null;
        return;
      }
      char c = myBuffer.charAt(i);
      if (myState == 2) {
        if (c == myQuote) {
          myType = XML_ATTRIBUTE_VALUE_END_DELIMITER;
          myState = 1;
          i++;
        }
        else {
          myType = XML_ATTRIBUTE_VALUE_TOKEN;
          i = skip(i, ch -> ch != myQuote);
        }
      }
      else if (Character.isWhitespace(c)) {
        myType = TokenType.WHITE_SPACE;
        i = skip(i, Character::isWhitespace);
      }
      else if (myState == 1) {
        if (c == '>') {
          myType = XML_TAG_END;
          myState = 0;
          i++;
        }
        else if (at(i, "/>")) {
          myType = XML_EMPTY_ELEMENT_END;
          myState = 0;
          i += 2;
        }
        else if (c == '=') {
          myType = XML_EQ;
          i++;
        }
        else if (c == '"' || c == '\'') {
          myType = XML_ATTRIBUTE_VALUE_START_DELIMITER;
          myQuote = c;
          myState = 2;
          i++;
        }
        else {
          // Tag names and attribute names both come out as XML_NAME here, whereas the platform's
          // HTML lexer gives a tag name its own XML_TAG_NAME type.
          myType = XML_NAME;
          i = Math.max(i + 1, skip(i, ch -> !Character.isWhitespace(ch) && "=<>/\"'".indexOf(ch) < 0));
        }
      }
      else if (at(i, "<!--")) {
        // A whole comment, up to its closing marks or the end of the text, is one token here,
        // whereas the platform's HTML lexer splits it into separate start, body and end tokens.
        myType = XML_COMMENT_CHARACTERS;
        int close = myBuffer.toString().indexOf("-->", i + 4);
        i = close < 0 || close + 3 > myEnd ? myEnd : close + 3;
      }
      else if (c == '<' && i + 1 < myEnd && (Character.isLetter(myBuffer.charAt(i + 1)) || myBuffer.charAt(i + 1) == '/')) {
        myType = myBuffer.charAt(i + 1) == '/' ? XML_END_TAG_START : XML_START_TAG_START;
        myState = 1;
        i += myType == XML_END_TAG_START ? 2 : 1;
      }
      else {
        myType = XML_DATA_CHARACTERS;
        i = Math.max(i + 1, skip(i, ch -> ch != '<' && !Character.isWhitespace(ch)));
      }
      myTokenEnd = i;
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
