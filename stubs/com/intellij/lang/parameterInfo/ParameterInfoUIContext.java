// Stand-in for the host platform's com.intellij.lang.parameterInfo.ParameterInfoUIContext.
package com.intellij.lang.parameterInfo;

import java.awt.Color;

/** Where a parameter info handler puts the text it presents; keeps the last text and its highlighted range. */
public class ParameterInfoUIContext {
  private String myText;
  private int myHighlightStart = -1;
  private int myHighlightEnd = -1;
  private boolean myDisabled;

  public String setupUIComponentPresentation(String text, int highlightStartOffset, int highlightEndOffset, boolean isDisabled,
                                             boolean strikeout, boolean isDisabledBeforeHighlight, Color background) {
    // This stub ignores strikeout, disabled-before-highlight and background, which the platform
    // draws.
    myText = text;
    myHighlightStart = highlightStartOffset;
    myHighlightEnd = highlightEndOffset;
    myDisabled = isDisabled;
    return text;
  }

  public Color getDefaultParameterColor() {
    return Color.WHITE;
  }

  public String getText() {
    return myText;
  }

  public boolean isDisabled() {
    return myDisabled;
  }
}
