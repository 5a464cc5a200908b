/*
 * Finds lexer tokens near a caret offset so the EPP typing and backspace handlers can pair and
 * unpair delimiters. getHighlighterIterator reads the editor highlighter, using the base layer
 * when the highlighter is layered. getTokenInfo snapshots the token at an offset.
 * getRelativeTokenInfo walks backward or forward from an offset, past template text and non-EPP
 * tokens, to the nearest EPP token. A shared EMPTY_TOKEN_INFO whose type is null means no match,
 * and charIs and textIs test the text with bounds checks.
 */
package com.intellij.lang.puppet.epp.ide.editor;

import com.intellij.lang.puppet.epp.elementTypes.EppElementType;
import com.intellij.lang.puppet.epp.elementTypes.EppElementTypes;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Методы для автоматической вставки/удаления ключ-терминальных конструкций EPP
 */
class EppSmartKeysUtil {

  /**
   * A snapshot of one token's type and its [startOffset, endOffset) range. The fields are mutable
   * and EMPTY_TOKEN_INFO is shared, so callers must not write to a returned instance.
   */
  static class TokenInfo {
    IElementType tokenType;
    int          startOffset;
    int          endOffset;

    public boolean isEmpty() {
      return tokenType==null;
    }

    /**
     * The offsets date from the lookup, so an earlier edit before this range shifts the text and
     * this deletes the wrong span.
     */
    public void deleteFrom(@NotNull final Document document) {
      document.deleteString(startOffset, endOffset);
    }

    @NotNull
    public static TokenInfo create(@NotNull final IElementType elementType, final int startOffset, final int endOffset) {
      TokenInfo result = new TokenInfo();
      result.tokenType = elementType;
      result.startOffset = startOffset;
      result.endOffset = endOffset;
      return result;
    }


    @NotNull
    public static TokenInfo create(@Nullable final HighlighterIterator iterator) {
      // A null iterator, as from an editor that is not an EditorEx, and a token with no type both
      // give the shared empty result rather than null.
      if(iterator==null) return EMPTY_TOKEN_INFO;

      IElementType tokenType = iterator.getTokenType();
      return tokenType==null ? EMPTY_TOKEN_INFO : create(tokenType, iterator.getStart(), iterator.getEnd());
    }

    /**
     * All fields keep their defaults: tokenType is null, which isEmpty tests, and both offsets are
     * 0.
     */
    static TokenInfo EMPTY_TOKEN_INFO = new TokenInfo();
  }

  @NotNull
  static TokenInfo getPrevEppTokenInfo(@NotNull final Editor editor, final int offset) {
    return getRelativeTokenInfo(editor, offset, iterator -> iterator.retreat());
  }

  @NotNull
  static TokenInfo getNextEppTokenInfo(@NotNull final Editor editor, final int offset) {
    return getRelativeTokenInfo(editor, offset, iterator -> iterator.advance());
  }

  @NotNull
  static TokenInfo getRelativeTokenInfo(@NotNull final Editor editor,
                                        final int offset,
                                        final Consumer<? super HighlighterIterator> highlighterMutator) {
    // Callers pass values like offset - 2. With the caret at 1 that is -1, which returns empty
    // before any iterator is built.
    if(offset < 0) return TokenInfo.EMPTY_TOKEN_INFO;

    HighlighterIterator highlighterIterator = getHighlighterIterator(editor, offset);
    if(highlighterIterator == null) return TokenInfo.EMPTY_TOKEN_INFO;

    // When the mutator runs the iterator off either end of the text, atEnd stops the loop and the
    // result is empty.
    while(!highlighterIterator.atEnd()) {
      IElementType tokenType = highlighterIterator.getTokenType();
      // Template text blocks and tokens outside the EPP element types are stepped over. Only the
      // EPP delimiter tokens stop the search.
      if(tokenType != EppElementTypes.EPP_TEMPLATE_BLOCK && tokenType instanceof EppElementType) {
        return TokenInfo.create(highlighterIterator);
      }
      highlighterMutator.consume(highlighterIterator);
    }

    return TokenInfo.EMPTY_TOKEN_INFO;
  }

  static boolean charIs(@NotNull final CharSequence buffer, final int offset, final char ch) {
    // Out-of-range offsets return false instead of throwing. For example, offset -1 or an offset
    // equal to the buffer length both give false.
    return offset >= 0 && buffer.length() > offset && buffer.charAt(offset) == ch;
  }

  static boolean textIs(@NotNull final CharSequence buffer, final int start, final CharSequence text) {
    int end = start + text.length();
    // The check is strict, so text that ends exactly at the buffer end fails. For "ab| " (length
    // 4), start 2 gives end 4, and 4 > 4 is false.
    return buffer.length() > end && StringUtil.equals(buffer.subSequence(start, end), text);
  }

  @Nullable
  static HighlighterIterator getHighlighterIterator(@NotNull final Editor editor, final int offset) {
    // Only EditorEx exposes its highlighter, so any other editor yields null and every lookup
    // comes back empty.
    if(!(editor instanceof EditorEx)) return null;
    EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();
    // A layered highlighter's base iterator yields the outer template lexer's tokens, not those of
    // embedded layers.
    return highlighter instanceof LayeredLexerEditorHighlighter
      ? ((LayeredLexerEditorHighlighter)highlighter).createBaseIterator(offset)
      : highlighter.createIterator(offset);
  }

  @NotNull
  static TokenInfo getTokenInfo(@NotNull final Editor editor, final int offset) {
    return TokenInfo.create(getHighlighterIterator(editor, offset));
  }

}
