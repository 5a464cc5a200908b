// Stand-in for the host platform's com.intellij.xdebugger.frame.presentation.XValuePresentation.
package com.intellij.xdebugger.frame.presentation;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/** How a value shows: its type, a separator and the value's text through a renderer. */
public abstract class XValuePresentation {
  public static final String DEFAULT_SEPARATOR = " = ";

  /** Takes the parts of a value's text. */
  public interface XValueTextRenderer {
    void renderValue(String value);

    void renderStringValue(String value);

    void renderNumericValue(String value);

    void renderKeywordValue(String value);

    void renderValue(String value, TextAttributesKey key);

    void renderStringValue(String value, String additionalSpecialCharsToHighlight, int maxLength);

    void renderComment(String comment);

    void renderSpecialSymbol(String symbol);

    void renderError(String error);
  }

  public String getType() {
    return null;
  }

  public String getSeparator() {
    return DEFAULT_SEPARATOR;
  }

  public boolean isShowName() {
    return true;
  }

  public abstract void renderValue(XValueTextRenderer renderer);
}
