// Stand-in for the host platform's com.intellij.lang.annotation.Annotation.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import java.util.ArrayList;
import java.util.List;

/** A message over a range of a file, with its severity, its highlighting and its fixes. */
public final class Annotation {
  private final int myStartOffset;
  private final int myEndOffset;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private String myTooltip;
  private TextAttributesKey myTextAttributes;
  private final List<IntentionAction> myFixes = new ArrayList<>();

  public Annotation(int startOffset, int endOffset, HighlightSeverity severity, String message, String tooltip) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    mySeverity = severity;
    myMessage = message;
    myTooltip = tooltip;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public HighlightSeverity getSeverity() {
    return mySeverity;
  }

  public String getMessage() {
    return myMessage;
  }

  public String getTooltip() {
    return myTooltip;
  }

  public void setTooltip(String tooltip) {
    myTooltip = tooltip;
  }

  public TextAttributesKey getTextAttributes() {
    return myTextAttributes;
  }

  public void setTextAttributes(TextAttributesKey key) {
    myTextAttributes = key;
  }

  public void registerFix(IntentionAction fix) {
    myFixes.add(fix);
  }

  /**
   * With no fix registered this stub gives an empty list, unlike the platform's Annotation, which
   * gives null; this list also holds the fixes themselves, not the platform's fix-info records.
   */
  public List<IntentionAction> getQuickFixes() {
    return myFixes;
  }

  @Override
  public String toString() {
    return mySeverity + " [" + myStartOffset + "," + myEndOffset + "] " + myMessage;
  }
}
