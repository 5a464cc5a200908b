// Stand-in for the host platform's com.intellij.openapi.editor.RawText.
package com.intellij.openapi.editor;

/** Text copied from an editor, before any processing. */
public class RawText {
  public String rawText;

  public RawText(String rawText) {
    this.rawText = rawText;
  }
}
