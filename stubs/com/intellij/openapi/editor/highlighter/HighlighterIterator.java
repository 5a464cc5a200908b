// Stand-in for the host platform's com.intellij.openapi.editor.highlighter.HighlighterIterator.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.psi.tree.IElementType;

/** Walks the highlighted tokens of a text, forward and back. */
public interface HighlighterIterator {
  TextAttributes getTextAttributes();

  int getStart();

  int getEnd();

  IElementType getTokenType();

  void advance();

  void retreat();

  boolean atEnd();

  Document getDocument();
}
