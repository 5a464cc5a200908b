// Stand-in for the host platform's com.intellij.openapi.editor.markup.RangeHighlighter.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.util.Segment;

/** A highlighted range of an editor's text. */
public interface RangeHighlighter extends Segment {
  TextAttributes getTextAttributes();

  boolean isValid();

  void dispose();
}
