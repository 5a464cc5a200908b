// Stand-in for the host platform's com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;

import java.util.LinkedHashMap;
import java.util.Map;

/** A lexer highlighter whose tokens of registered types are lexed again by the layer's own highlighter. */
public class LayeredLexerEditorHighlighter extends LexerEditorHighlighter {
  private final Map<IElementType, LayerDescriptor> myLayers = new LinkedHashMap<>();

  public LayeredLexerEditorHighlighter(SyntaxHighlighter highlighter, EditorColorsScheme scheme) {
    super(highlighter, scheme);
  }

  public synchronized void registerLayer(IElementType tokenType, LayerDescriptor layerHighlighter) {
    myLayers.put(tokenType, layerHighlighter);
  }

  /** An iterator over the tokens of the base highlighter alone, with no layer applied. */
  public HighlighterIterator createBaseIterator(int startOffset) {
    LexerEditorHighlighter base = new LexerEditorHighlighter(myHighlighter, myScheme);
    base.setText(getText());
    return base.createIterator(startOffset);
  }

  @Override
  protected void addToken(SyntaxHighlighter highlighter, IElementType type, int start, int end) {
    LayerDescriptor layer = myLayers.get(type);
    if (layer != null && layer.getLayerHighlighter() != null && highlighter == myHighlighter && end > start) {
      // Each layered token is lexed alone, and the separator and background are ignored, unlike
      // the platform, which joins a layer's tokens with the separator.
      lex(layer.getLayerHighlighter(), getText(), start, end);
    }
    else {
      super.addToken(highlighter, type, start, end);
    }
  }
}
