// Stand-in for the host platform's com.intellij.openapi.editor.highlighter.EditorHighlighter.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.Document;

/** Highlights a document's text: an iterator over its tokens from an offset. */
public interface EditorHighlighter {
  HighlighterIterator createIterator(int startOffset);

  void setText(CharSequence text);

  default void setDocument(Document document) {
    setText(document.getCharsSequence());
  }
}
