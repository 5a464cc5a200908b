// Stand-in for the host platform's com.intellij.openapi.editor.ex.util.LayerDescriptor.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

/** A language embedded in tokens of one type: its highlighter, and the text that stands between its pieces. */
public class LayerDescriptor {
  private final SyntaxHighlighter myLayerHighlighter;
  private final String myTokenSeparator;
  private final TextAttributesKey myBackground;

  public LayerDescriptor(SyntaxHighlighter layerHighlighter, String tokenSeparator, TextAttributesKey background) {
    myLayerHighlighter = layerHighlighter;
    myTokenSeparator = tokenSeparator;
    myBackground = background;
  }

  public LayerDescriptor(SyntaxHighlighter layerHighlighter, String tokenSeparator) {
    this(layerHighlighter, tokenSeparator, null);
  }

  /**
   * Only the highlighter can be read back here; the platform's descriptor also exposes separator
   * and background.
   */
  public SyntaxHighlighter getLayerHighlighter() {
    return myLayerHighlighter;
  }
}
