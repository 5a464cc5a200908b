// Stand-in for the host platform's com.intellij.openapi.editor.ex.util.LexerEditorHighlighter.
package com.intellij.openapi.editor.ex.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

/** Lexes the whole text with the highlighter's lexer and keeps the tokens. */
public class LexerEditorHighlighter implements EditorHighlighter {
  /**
   * Lexes the whole text into parallel lists of ranges, token types and the highlighter of each
   * token, and on any change lexes all of it again, where the platform's highlighter relexes only
   * the edited region.
   */
  protected final SyntaxHighlighter myHighlighter;
  protected final EditorColorsScheme myScheme;
  protected final List<int[]> myRanges = new ArrayList<>();
  protected final List<IElementType> myTypes = new ArrayList<>();
  protected final List<SyntaxHighlighter> myTokenHighlighters = new ArrayList<>();
  private Document myDocument;
  private CharSequence myText = "";

  public LexerEditorHighlighter(SyntaxHighlighter highlighter, EditorColorsScheme scheme) {
    myHighlighter = highlighter;
    myScheme = scheme;
  }

  @Override
  public void setDocument(Document document) {
    myDocument = document;
    setText(document.getCharsSequence());
  }

  @Override
  public void setText(CharSequence text) {
    myText = text;
    myRanges.clear();
    myTypes.clear();
    myTokenHighlighters.clear();
    lex(myHighlighter, text, 0, text.length());
  }

  protected void lex(SyntaxHighlighter highlighter, CharSequence text, int start, int end) {
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start(text, start, end, 0);
    while (lexer.getTokenType() != null) {
      addToken(highlighter, lexer.getTokenType(), lexer.getTokenStart(), lexer.getTokenEnd());
      lexer.advance();
    }
  }

  protected void addToken(SyntaxHighlighter highlighter, IElementType type, int start, int end) {
    myRanges.add(new int[]{start, end});
    myTypes.add(type);
    myTokenHighlighters.add(highlighter);
  }

  protected CharSequence getText() {
    return myText;
  }

  @Override
  public HighlighterIterator createIterator(int startOffset) {
    // This highlighter does not listen to the document. Instead, each new iterator compares the
    // document's text with the text last lexed and relexes everything if they differ.
    if (myDocument != null && myDocument.getCharsSequence() != myText && !myDocument.getText().contentEquals(myText)) setText(myDocument.getCharsSequence());
    int index = 0;
    while (index < myRanges.size() && myRanges.get(index)[1] <= startOffset) index++;
    int first = index;
    return new HighlighterIterator() {
      private int myIndex = first;

      @Override
      public TextAttributes getTextAttributes() {
        TextAttributes result = null;
        for (TextAttributesKey key : myTokenHighlighters.get(myIndex).getTokenHighlights(getTokenType())) {
          result = TextAttributes.merge(result, myScheme != null ? myScheme.getAttributes(key) : key.getDefaultAttributes());
        }
        return result != null ? result : new TextAttributes();
      }

      @Override
      public int getStart() {
        return myRanges.get(myIndex)[0];
      }

      @Override
      public int getEnd() {
        return myRanges.get(myIndex)[1];
      }

      @Override
      public IElementType getTokenType() {
        return myTypes.get(myIndex);
      }

      @Override
      public void advance() {
        myIndex++;
      }

      @Override
      public void retreat() {
        myIndex--;
      }

      @Override
      public boolean atEnd() {
        return myIndex < 0 || myIndex >= myRanges.size();
      }

      @Override
      public Document getDocument() {
        return myDocument;
      }
    };
  }

  /** The colour keys of the token at an index, from the highlighter that lexed it. */
  public TextAttributesKey[] getTokenHighlights(int index) {
    return myTokenHighlighters.get(index).getTokenHighlights(myTypes.get(index));
  }
}
